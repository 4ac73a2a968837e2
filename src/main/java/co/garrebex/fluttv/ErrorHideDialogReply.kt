/*
 * Handles the reply to a hide-dialog call by logging, at info level, an error notice.
 */
package co.garrebex.fluttv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

object ErrorHideDialogReply : Community.Api.Reply<Void> {
    override fun reply(it: Void?) {
        Log.i("PluginHandler", "Error hide dialog")
    }
}
