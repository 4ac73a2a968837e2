/*
 * Logs whether a seek command sent to the TV succeeded or failed; the response payload is ignored
 * and nothing is passed on.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SeekResponseListener : ResponseListener<Any> {
    override fun onSuccess(response: Any?) {
        Log.d("SamsungRepository", "seek success")
    }

    override fun onError(error: ServiceCommandError?) {
        Log.d("SamsungRepository", "seek error: $error")
    }
}
