/*
 * RxJava Consumer for error side effects, as used with doOnError; it logs the message and current
 * thread name and rethrows nothing.
 */
package co.garrebex.fluttv

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

object DiscoverErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("PluginHandler", "doOnError error: ${e?.message} - thread: ${Thread.currentThread().name}")
    }
}
