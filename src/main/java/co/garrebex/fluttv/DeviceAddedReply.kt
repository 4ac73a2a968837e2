/*
 * Logs an info line once Flutter answers a device-added notification; the reply value is ignored.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object DeviceAddedReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("PluginHandler", "received reply onDeviceAdded")
    }
}
