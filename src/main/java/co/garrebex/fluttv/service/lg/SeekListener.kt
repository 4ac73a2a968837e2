/*
 * Receives the result of a seek command and only logs it at debug level, so neither success nor
 * error changes any state or reaches Flutter.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SeekListener : ResponseListener<Any> {

    override fun onError(e: ServiceCommandError?) {
        Log.d("LGRepository", "seek error: $e")
    }

    override fun onSuccess(response: Any?) {
        Log.d("LGRepository", "seek success")
    }
}
