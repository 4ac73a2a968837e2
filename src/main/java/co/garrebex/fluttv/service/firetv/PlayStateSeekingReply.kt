/*
 * Reply callback for notifyMediaSeeking whose only effect is logging that Flutter answered.
 */
package co.garrebex.fluttv.service.firetv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object PlayStateSeekingReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("FireTVRepository", "received reply notifyMediaSeeking")
    }
}
