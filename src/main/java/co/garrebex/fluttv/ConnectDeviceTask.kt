/*
 * Connects one device through the plugin's connection service and reports the outcome to the
 * Flutter side. Invoking the task starts the connection, then sends either a connection-failure
 * event or a connected notice that echoes the Community.Device argument the task was built with.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Device

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

internal class ConnectDeviceTask(
    private val plugin: FluttvPlugin,
    private val device: Device,
    private val arg: Community.Device
) : () -> Unit {
    override fun invoke() {
        // observe on the main thread, subscribe on the io scheduler
        plugin.connectionService.connectDevice(device)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy({ error ->
                val failureEvent = Community.ApiResult().apply {
                    // Only the success flag is set, so the error's details never reach Flutter.
                    isSuccess = false
                }
                plugin.flutterApi.notifyConnectionFailed(failureEvent, ConnectDisconnectedReply)
            }, { success ->
                Log.i("PluginHandler", "connectDevice: connected to device: $device, success: $success")
                plugin.flutterApi.notifyDeviceConnected(arg, ConnectOkConnectedReply)
            })
    }
}
