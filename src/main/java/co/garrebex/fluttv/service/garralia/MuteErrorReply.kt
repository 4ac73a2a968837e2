/*
 * Singleton Community API reply callback that only logs an info line; the Void value is ignored.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object MuteErrorReply: Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("ChromeCastRepository", "received reply notifyConnectionError")
    }
}
