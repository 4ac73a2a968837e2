/*
 * Response listener for a seek command that only writes a debug log line, on success or on error;
 * the response itself is unused.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SeekResponseListener : ResponseListener<Any> {
    override fun onSuccess(response: Any?) {
        Log.d("LGRepository", "seek success")
    }

    override fun onError(error: ServiceCommandError?) {
        Log.d("LGRepository","seek error: $error")
    }
}
