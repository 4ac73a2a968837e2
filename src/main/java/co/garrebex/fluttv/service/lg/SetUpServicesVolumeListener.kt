/*
 * Receives the device volume and forwards each non-null value to Flutter by posting a
 * SetUpServicesVolumeRunnable to the main looper, while errors are ignored.
 */
package co.garrebex.fluttv.service.lg

import android.os.Handler
import android.os.Looper
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.command.ServiceCommandError

/**
 * The repository is public so that the posted runnable can reach its flutterApi.
 */
class SetUpServicesVolumeListener(val repository: LGRepository) : VolumeControl.VolumeListener {

    override fun onError(e: ServiceCommandError?) = Unit

    override fun onSuccess(volumeFloat: Float?) {
        // A null volume posts nothing, so Flutter only hears about known levels.
        if (volumeFloat != null) {
            // Forward the volume to Flutter on the main thread
            Handler(Looper.getMainLooper()).post(SetUpServicesVolumeRunnable(this, volumeFloat))
        }
    }

}
