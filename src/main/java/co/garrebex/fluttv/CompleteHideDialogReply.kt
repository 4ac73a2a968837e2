/*
 * Handles the reply to a hide-dialog call by logging that it completed.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object CompleteHideDialogReply : Community.Api.Reply<Void> {
    override fun reply(it: Void?) {
        Log.i("PluginHandler", "Complete hide dialog")
    }
}
