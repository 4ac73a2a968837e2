/*
 * Logs an info line when Flutter answers a device-connected notification; the reply value is
 * ignored.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object ConnectOkConnectedReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("PluginHandler", "received reply notifyDeviceConnected")
    }
}
