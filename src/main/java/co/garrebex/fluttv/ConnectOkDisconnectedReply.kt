/*
 * Reply callback that only writes an info log when Flutter answers; the Void payload is ignored.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object ConnectOkDisconnectedReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("PluginHandler", "received reply notifyDeviceDisconnected")
    }
}
