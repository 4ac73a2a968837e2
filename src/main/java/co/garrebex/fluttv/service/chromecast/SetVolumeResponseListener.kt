/*
 * Completion callback for a set-volume command: success logs the returned value, and errors are
 * dropped without logging or notifying anyone.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SetVolumeResponseListener : ResponseListener<Any> {

    override fun onSuccess(volume: Any?) {
        Log.i("ChromeCastRepository", "received reply notifyVolumeState $volume")
    }

    override fun onError(error: ServiceCommandError?) {
    }
}
