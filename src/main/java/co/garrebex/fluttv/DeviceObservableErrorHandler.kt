/*
 * Error callback for a device observable that logs the message and the current thread name,
 * without rethrowing.
 */
package co.garrebex.fluttv

import android.util.Log

object DeviceObservableErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e("PluginHandler", "deviceObservable onError: ${it.message} - thread: ${Thread.currentThread().name}")
    }
}
