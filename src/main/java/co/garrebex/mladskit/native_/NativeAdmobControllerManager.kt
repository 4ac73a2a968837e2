package co.garrebex.mladskit.native_

import android.app.Activity
import io.flutter.plugin.common.BinaryMessenger

/**
 * The native ad controllers by id; a new controller replaces the one of the same id.
 */
object NativeAdmobControllerManager {
    private val controllers = HashMap<String, NativeAdmobController>()

    fun createController(id: String, messenger: BinaryMessenger, activity: Activity) {
        controllers.put(id, NativeAdmobController(id, messenger, activity))?.dispose()
    }

    fun getController(id: String): NativeAdmobController? = controllers[id]

    fun removeController(id: String) {
        controllers.remove(id)?.dispose()
    }
}
