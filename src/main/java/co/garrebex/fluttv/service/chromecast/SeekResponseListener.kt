/*
 * Receives the result of a seek command and only logs it, under an empty tag; neither outcome
 * changes any state.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SeekResponseListener : ResponseListener<Any> {
    override fun onSuccess(any: Any?) {
        Log.d("", "seek success")
    }
    override fun onError(error: ServiceCommandError?) {
        Log.d("", "seek error: $error")
    }
}
