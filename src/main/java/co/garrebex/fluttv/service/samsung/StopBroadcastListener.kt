package co.garrebex.fluttv.service.samsung

import android.util.Log
import app.service.f_2
import app.service.k_2

/**
 * Callback for stopping a broadcast. Only failures are logged, and a success needs no action.
 */
class StopBroadcastListener : k_2<Boolean> {
    /**
     * onError triggered when failed to stop broadcasting
     */
    override fun onError(error: f_2?) {
        Log.e("SamsungRepository", "stopBroadcast : $error")
    }

    /**
     * onSuccess triggered when broadcasting was stopped
     */
    override fun onSuccess(response: Boolean?) {
    }
}
