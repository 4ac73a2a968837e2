/*
 * Logs each reply the Flutter side returns after a seeking-position notification is delivered.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object PositionNotifyReply : Community.Api.Reply<Void?> {
    override fun reply(reply: Void?) {
        Log.i("LGRepository", "received reply notifyMediaSeeking")
    }
}
