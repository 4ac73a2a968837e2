/*
 * Singleton (Throwable) -> Unit callback whose invoke ignores the throwable it is given.
 */
package co.garrebex.fluttv

internal object OpenYoutubeError: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
