/*
 * Singleton Community API reply callback that only logs an info line and ignores the value.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object PlayStateSeekingReply : Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("LGRepository", "received reply notifyMediaSeeking")
    }
}
