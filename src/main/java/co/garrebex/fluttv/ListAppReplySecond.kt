/*
 * Second singleton Community.Api.Reply that logs the same info message as ListAppReplyFirst; its
 * Void argument is always null and is ignored.
 */
package co.garrebex.fluttv

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object ListAppReplySecond : Community.Api.Reply<Void> {
    override fun reply(it: Void?) {
        Log.i("PluginHandler", "received reply notifyAppListed")
    }
}
