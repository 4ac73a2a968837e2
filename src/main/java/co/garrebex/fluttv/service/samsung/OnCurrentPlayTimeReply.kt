/*
 * Singleton reply callback that ignores the Void value and only logs that the seeking notification
 * was acknowledged.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object OnCurrentPlayTimeReply : Community.Api.Reply<Void?> {
    override fun reply(reply: Void?) {
        Log.i("SamsungRepository", "received reply notifyMediaSeeking")
    }
}
