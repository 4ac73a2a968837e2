/*
 * Singleton (Throwable) -> Unit callback whose invoke ignores the throwable it is given.
 */
package co.garrebex.fluttv

internal object OpenNetflixError: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
