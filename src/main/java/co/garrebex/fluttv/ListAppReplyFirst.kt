/*
 * Singleton Community.Api.Reply that logs receipt at info level; its Void argument can only ever
 * be null, so it is ignored.
 */
package co.garrebex.fluttv

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object ListAppReplyFirst : Community.Api.Reply<Void> {
    override fun reply(it: Void?) {
        Log.i("PluginHandler", "received reply notifyAppListed")
    }
}
