/*
 * Runs on the main thread, wraps the volume in a VolumeInfo by widening the Float to Double, and
 * sends it with notifyVolumeState.
 */
package co.garrebex.fluttv.service.lg

import co.garrebex.fluttv.plugins.Community

internal class SetUpServicesVolumeRunnable(private val listener: SetUpServicesVolumeListener, private val volume: Float) : Runnable {
    override fun run() {
        val volumeInfo = Community.VolumeInfo()
        volumeInfo.volume = volume.toDouble()
        // If flutterApi is null, nothing is sent.
        listener.repository.flutterApi?.notifyVolumeState(volumeInfo, SetUpServicesVolumeReply)
    }
}
