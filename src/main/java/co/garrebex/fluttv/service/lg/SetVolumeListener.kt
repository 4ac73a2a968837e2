/*
 * Response listener for a set-volume command that ignores errors and, on success, only logs the
 * raw response at info level.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SetVolumeListener : ResponseListener<Any> {
    override fun onError(e: ServiceCommandError?) = Unit

    override fun onSuccess(response: Any?) {
        Log.i("LGRepository", "received reply notifyVolumeState $response")
    }
}
