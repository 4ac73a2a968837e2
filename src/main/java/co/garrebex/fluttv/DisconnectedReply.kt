/*
 * Reply callback that writes one info log when Flutter answers; the reply value is ignored.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object DisconnectedReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("PluginHandler", "received reply notifyDeviceDisconnected")
    }
}
