/*
 * Response listener that logs a successful response, including its value, at info level and does
 * nothing else with it.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

class SetVolumeResponseListener : ResponseListener<Any> {
    override fun onSuccess(response: Any?) {
        Log.i("GarraliaRepository","received reply notifyVolumeState $response")
    }

    override fun onError(error: ServiceCommandError?) {
        // Errors are ignored
    }
}
