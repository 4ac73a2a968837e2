/*
 * Shared singleton reply for notifyConnectionError calls; it only logs that the reply arrived.
 */
package co.garrebex.fluttv.service.roku

import android.util.Log
import co.garrebex.fluttv.plugins.Community

object PostCommandConnectionErrorReply : Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("ChromeCastRepository", "received reply notifyConnectionError")
    }
}
