/*
 * Forwards device volume changes to flutterApi as a VolumeInfo; a null volume and any error are
 * ignored.
 */
package co.garrebex.fluttv.service.chromecast

import android.os.Handler
import android.os.Looper
import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.command.ServiceCommandError

class SetUpServicesVolumeListener(private val repository: ChromeCastRepository) : VolumeControl.VolumeListener {

    override fun onSuccess(volume: Float?) {
        volume?.let {
            // Posting to the main looper makes notifyVolumeState run on the main thread whatever
            // thread delivered the callback; the Float is widened to Double.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                val volumeInfo = Community.VolumeInfo()
                volumeInfo.volume = it.toDouble()
                repository.flutterApi?.notifyVolumeState(volumeInfo) { Log.i("ChromeCastRepository","received reply notifyVolumeState") }
            }
        }
    }

    override fun onError(error: ServiceCommandError?) { }
}
