/*
 * Listener for seek commands sent to the device; both success and error are only logged at debug
 * level, so failed seeks go no further.
 */
package co.garrebex.fluttv.service.firetv

import android.util.Log

import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

internal class SeekResponseListener : ResponseListener<Any> {
    override fun onError(error: ServiceCommandError?) {
        Log.d("FireTVRepository", "seek error: $error")
    }

    override fun onSuccess(obj: Any?) {
        Log.d("FireTVRepository", "seek success")
    }
}
