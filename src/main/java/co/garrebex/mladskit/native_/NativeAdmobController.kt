package co.garrebex.mladskit.native_

import android.content.Context
import co.garrebex.mladskit.RequestFactory
import com.google.android.gms.ads.nativead.NativeAd
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * One native ad of the Dart side. Its own method channel "mladskit/native_ad_controller_<id>"
 * takes "loadAd" {adUnitId, nonPersonalizedAds, keywords}: the ad is loaded with a request from
 * RequestFactory and kept as nativeAd, and the call answers null once it has loaded.
 */
class NativeAdmobController(id: String, messenger: BinaryMessenger, private val context: Context) :
    MethodCallHandler {
    private val channel = MethodChannel(messenger, "mladskit/native_ad_controller_$id")
    var nativeAd: NativeAd? = null
        private set
    // The view that shows this controller's ad, told of each ad that loads.
    var nativeAdChanged: ((NativeAd) -> Unit)? = null

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method != "loadAd") {
            result.notImplemented()
            return
        }
        val request = RequestFactory.createAdRequest(
            call.argument<Boolean>("nonPersonalizedAds") ?: false,
            call.argument<List<String>>("keywords") ?: listOf()
        )
        NativeAd.load(context, call.argument<String>("adUnitId")!!, request) { ad ->
            nativeAd = ad
            nativeAdChanged?.invoke(ad)
            result.success(null)
        }
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }
}
