/*
 * Singleton no-argument callback that writes "onComplete" at error log level under the
 * "PluginHandler" tag.
 */
package co.garrebex.fluttv

import android.util.Log

internal object DiscoverComplete: () -> Unit {
    override fun invoke() {
        Log.e("PluginHandler", "onComplete")
    }
}
