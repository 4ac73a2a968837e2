/*
 * Flutter plugin that handles native AdMob ad controllers by id and registers the "native_admob"
 * platform view. Dart creates a controller through "initNativeAdController", which uses the
 * messenger saved when the engine attaches and the activity saved when the activity attaches. Dart
 * later disposes it through "disposeNativeAdController", which destroys the ad and then removes
 * the controller from NativeAdmobControllerManager.
 */
package co.garrebex.mladskit

import android.app.Activity
import co.garrebex.mladskit.native_.NativeAdmobControllerManager
import co.garrebex.mladskit.native_.NativeViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** MLAdskitPlugin */
class MLAdskitPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Replaced on every attach or reattach and left unchanged on detach, so it can still refer to
     * a previous activity until the next reattach.
     */
    private lateinit var activity: Activity
    private lateinit var messenger: BinaryMessenger

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mladskit")
        channel.setMethodCallHandler(this)
        messenger = flutterPluginBinding.binaryMessenger
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "native_admob",
            NativeViewFactory()
        )
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                // Returns the numeric SDK level, not a release string.
                result.success(android.os.Build.VERSION.SDK_INT)
            }
            "initNativeAdController" -> {
                // A missing id throws here and the call fails, and the activity must already be
                // attached or reading the lateinit field throws.
                val id = call.argument<String>("id")!!
                NativeAdmobControllerManager.createController(id, messenger, activity)
                result.success(null)
            }
            "disposeNativeAdController" -> {
                val id = call.argument<String>("id")
                if (id != null) {
                    // The ad is destroyed before removal, while it is still reachable through the
                    // manager; an unknown id skips the destroy.
                    NativeAdmobControllerManager.getController(id)?.nativeAd?.destroy()
                    NativeAdmobControllerManager.removeController(id)
                    result.success(null)
                } else {
                    // A missing id is reported as false rather than as an error.
                    result.success(false)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }
}
