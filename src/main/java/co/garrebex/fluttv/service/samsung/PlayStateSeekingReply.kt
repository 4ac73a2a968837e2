/*
 * Stateless singleton reply that discards the Void value and logs that a seeking notification was
 * acknowledged.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object PlayStateSeekingReply : Community.Api.Reply<Void?> {
    override fun reply(reply: Void?) {
        Log.i("LGRepository", "received reply notifyMediaSeeking")
    }
}
