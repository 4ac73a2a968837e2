/*
 * Completion callback for sending a message to the device; it logs success at debug level and
 * failure at error level, and changes no state.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SendDataResponseListener : ResponseListener<Any> {
    override fun onSuccess(any: Any?) {
        Log.d("ChromeCastRepository", "Success sendMessage")
    }

    override fun onError(error: ServiceCommandError?) {
        Log.e("ChromeCastRepository", "Error sendMessage | error = $error")
    }
}
