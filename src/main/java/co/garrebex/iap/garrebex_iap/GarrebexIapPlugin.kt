/*
 * Flutter plugin exposing a single method-channel call that reports the Android release string;
 * every other method name gets notImplemented.
 */
package co.garrebex.iap.garrebex_iap

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** GarrebexIapPlugin */
class GarrebexIapPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Created in onAttachedToEngine, and onDetachedFromEngine relies on that having run first.
     */
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "garrebex_iap")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this instance after the engine
        // detaches.
        channel.setMethodCallHandler(null)
    }
}
