/*
 * Logs an info line under the ChromeCastRepository tag when a Community.Api call made with this
 * reply completes, ignoring its Void value.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object PostCommandListenerOnErrorReply: Community.Api.Reply<Void> {

    override fun reply(value: Void?) {
        Log.i("ChromeCastRepository", "received reply notifyConnectionError")
    }
}
