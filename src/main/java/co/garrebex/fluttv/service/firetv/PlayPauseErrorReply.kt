/*
 * Reply callback for a notifyConnectionError call that only logs that Flutter answered.
 */
package co.garrebex.fluttv.service.firetv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object PlayPauseErrorReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("FireTVRepository", "received reply notifyConnectionError")
    }
}
