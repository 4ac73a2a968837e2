/*
 * Logs each reply the Flutter side returns after a volume-state notification is delivered.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object VolumeNotifyReply : Community.Api.Reply<Void?> {
    override fun reply(reply: Void?) {
        Log.i("SamsungRepository", "received reply notifyVolumeState")
    }
}
