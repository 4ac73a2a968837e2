/*
 * Receives the TV's volume and hands it to VolumeUpdateRunnable on the main thread.
 */
package co.garrebex.fluttv.service.samsung

import android.os.Handler
import android.os.Looper
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.command.ServiceCommandError

class SetUpVolumeListener(val repository: SamsungRepository) :
    VolumeControl.VolumeListener {
    override fun onSuccess(volume: Float?) {
        volume?.let {
            // Flutter channel messages must be sent on the platform main thread; a null volume is
            // dropped here and never reaches Flutter.
            Handler(Looper.getMainLooper()).post(VolumeUpdateRunnable(this, volume))
        }
    }

    override fun onError(error: ServiceCommandError?) {
        // ignore error
    }
}
