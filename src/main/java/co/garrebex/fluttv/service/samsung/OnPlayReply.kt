/*
 * Reply callback for a play-state notification that discards the Void reply and logs the isFinish
 * flag of the StateInfo it holds.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.plugins.Community

class OnPlayReply(private val stateInfo: Community.StateInfo) : Community.Api.Reply<Void?> {
    override fun reply(reply: Void?) {
        Log.i(
            "SamsungRepository",
            "received reply notifyMediaPlayState isFinish = ${stateInfo.isFinish}"
        )
    }
}
