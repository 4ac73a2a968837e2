/*
 * Reply callback holding one StateInfo; on reply it only logs that StateInfo's isFinish flag.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal class PlayStateFinishReply(private val stateInfo: Community.StateInfo): Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("LGRepository", "received reply notifyMediaPlayState isFinish = ${stateInfo.isFinish}")
    }
}
