/*
 * Error callback for subscribeBy that logs the message and calling thread name, then returns
 * without rethrowing.
 */
package co.garrebex.fluttv

import android.util.Log

object SubscribeErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e("PluginHandler", "subscribeBy error: ${it.message} - thread: ${Thread.currentThread().name}")
    }
}
