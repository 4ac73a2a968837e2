package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.plugins.Community

/**
 * Only logs the acknowledgement of a play-media error.
 */
object PlayMediaConnectionErrorReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("ChromeCastRepository", "received reply notifyConnectionError")
    }
}
