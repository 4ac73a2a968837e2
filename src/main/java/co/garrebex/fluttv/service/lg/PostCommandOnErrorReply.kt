/*
 * Does the same as PostCommandListenerOnErrorReply: logs an info line under the
 * ChromeCastRepository tag when the reply arrives and ignores the Void value.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object PostCommandOnErrorReply: Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("ChromeCastRepository", "received reply notifyConnectionError")
    }
}
