/*
 * Main-thread job that wraps one volume reading in VolumeInfo and pushes it to Flutter when
 * flutterApi is set.
 */
package co.garrebex.fluttv.service.samsung

import co.garrebex.fluttv.plugins.Community

internal class VolumeUpdateRunnable(
    private val listener: SetUpVolumeListener,
    private val volume: Float
) : Runnable {
    override fun run() {
        val info = Community.VolumeInfo()
        info.volume = volume.toDouble()

        listener.repository.flutterApi?.notifyVolumeState(info, VolumeNotifyReply)
    }
}
