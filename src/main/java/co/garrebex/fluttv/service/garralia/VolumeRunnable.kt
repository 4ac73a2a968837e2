/*
 * Runnable posted by VolumeListener that wraps one volume level as a Double in a VolumeInfo and
 * sends it through notifyVolumeState; nothing is sent while flutterApi is null.
 */
package co.garrebex.fluttv.service.garralia

import co.garrebex.fluttv.plugins.Community

internal class VolumeRunnable(private val listener: VolumeListener, private val volume: Float) :
                Runnable {
    override fun run() {
        val volumeObject = Community.VolumeInfo()
        volumeObject.volume = volume.toDouble()
        listener.repository.flutterApi?.notifyVolumeState(volumeObject, VolumeNotifyReply)
    }
}
