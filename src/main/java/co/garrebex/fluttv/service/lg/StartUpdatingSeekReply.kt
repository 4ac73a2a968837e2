/*
 * Logs an info line under the LGRepository tag when Flutter acknowledges a notifyMediaSeeking
 * call.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object StartUpdatingSeekReply : Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("LGRepository", "received reply notifyMediaSeeking")
    }
}
