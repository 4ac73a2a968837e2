/*
 * Acknowledges a play-state notification by only logging whether the reported state is finished.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community

class MediaPlayStateCallback(private val stateInfo: Community.StateInfo) : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("LGRepository", "received reply notifyMediaPlayState isFinish = ${stateInfo.isFinish}")
    }
}
