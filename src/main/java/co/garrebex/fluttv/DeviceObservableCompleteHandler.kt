/*
 * Completion callback for a device observable that only writes a debug log.
 */
package co.garrebex.fluttv

import android.util.Log

object DeviceObservableCompleteHandler : () -> Unit {
    override fun invoke() {
        Log.d("PluginHandler", "deviceObservable onComplete")
    }
}
