/*
 * Receives a volume level from the device and, when it is not null, posts a VolumeRunnable to the
 * main looper. As a result, the Flutter notification is sent on the main thread.
 */
package co.garrebex.fluttv.service.garralia

import android.os.Handler
import android.os.Looper
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.command.ServiceCommandError

class VolumeListener(val repository: GarraliaRepository): VolumeControl.VolumeListener {
    override fun onSuccess(volume: Float?) {
        volume?.let {
            Handler(Looper.getMainLooper()).post(VolumeRunnable(this, it))
        }
    }

    override fun onError(error: ServiceCommandError?) {
        // Errors are ignored
    }
}
