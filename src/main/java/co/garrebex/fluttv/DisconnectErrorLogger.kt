/*
 * Error callback that logs only the throwable's message, with no stack trace.
 */
package co.garrebex.fluttv

import android.util.Log

object DisconnectErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e("PluginHandler", "error: ${it.message}")
    }
}
