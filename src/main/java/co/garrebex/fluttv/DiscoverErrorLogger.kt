package co.garrebex.fluttv

import android.util.Log

import j.c.l.e.d_2

/**
 * The throwable itself may be null; the safe call then logs "null".
 */
object DiscoverErrorLogger : d_2<Throwable?> {
    override fun accept(e: Throwable?) {
        Log.e("PluginHandler", "doOnError error: ${e?.message} - thread: ${Thread.currentThread().name}")
    }
}
