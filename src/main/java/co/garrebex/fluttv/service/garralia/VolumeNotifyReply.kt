/*
 * Singleton reply callback that VolumeRunnable passes with notifyVolumeState; it only logs the
 * reply.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.plugins.Community

internal object VolumeNotifyReply: Community.Api.Reply<Void> {
    override fun reply(value: Void?) {
        Log.i("GarraliaRepository", "received reply notifyVolumeState")
    }
}
