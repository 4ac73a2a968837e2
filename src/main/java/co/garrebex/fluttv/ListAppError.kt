/*
 * Singleton error callback that logs the throwable's message at error level; a null message prints
 * as "error: null".
 */
package co.garrebex.fluttv

import android.util.Log

internal object ListAppError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e("PluginHandler", "error: " + it.message)
    }
}
