/*
 * Reply callback for notifyMediaPlayState that logs Flutter's answer together with the isFinish
 * flag of the state it holds.
 */
package co.garrebex.fluttv.service.firetv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

internal class PlayStateInfoReply(private val stateInfo: Community.StateInfo) : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("FireTVRepository", "received reply notifyMediaPlayState isFinish = ${stateInfo.isFinish}")
    }
}
