package co.garrebex.mladskit.native_

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Builds the "native_admob" views. The creation parameters name the controller:
 * {"controllerID": id}; the view shows its ad's headline and body, and each ad it loads later.
 */
class NativeViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val id = (args as Map<*, *>)["controllerID"] as String
        return NativeAdmobView(context, NativeAdmobControllerManager.getController(id))
    }
}

class NativeAdmobView(context: Context, private val controller: NativeAdmobController?) : PlatformView {
    private val textView = TextView(context)

    init {
        controller?.nativeAd?.let { show(it) }
        controller?.nativeAdChanged = { show(it) }
    }

    private fun show(ad: NativeAd) {
        textView.text = "${ad.headline}\n${ad.body}"
    }

    override fun getView(): View = textView

    override fun dispose() {
        controller?.nativeAdChanged = null
    }
}
