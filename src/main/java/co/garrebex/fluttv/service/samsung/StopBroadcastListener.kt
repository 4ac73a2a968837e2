package co.garrebex.fluttv.service.samsung

import android.util.Log
import com.samsung.multiscreen.Error
import com.samsung.multiscreen.Result

/**
 * Callback for stopping a broadcast. Only failures are logged, and a success needs no action.
 */
class StopBroadcastListener : Result<Boolean> {
    /**
     * onError triggered when failed to stop broadcasting
     */
    override fun onError(error: Error?) {
        Log.e("SamsungRepository", "stopBroadcast : $error")
    }

    /**
     * onSuccess triggered when broadcasting was stopped
     */
    override fun onSuccess(response: Boolean?) {
    }
}
