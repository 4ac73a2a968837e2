/*
 * Logs the response to a volume-setting command sent to the TV, while errors are discarded without
 * logging.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SetVolumeListener : ResponseListener<Any> {
    override fun onSuccess(response: Any?) {
        Log.i("SamsungRepository", "received reply notifyVolumeState $response")
    }

    override fun onError(error: ServiceCommandError?) {
        //ignore error
    }
}
