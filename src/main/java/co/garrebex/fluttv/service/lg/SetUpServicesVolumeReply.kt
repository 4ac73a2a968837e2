/*
 * Logs an info line under the LGRepository tag once Flutter acknowledges a volume notification
 * sent with this reply.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object SetUpServicesVolumeReply : Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("LGRepository", "received reply notifyVolumeState")
    }
}
