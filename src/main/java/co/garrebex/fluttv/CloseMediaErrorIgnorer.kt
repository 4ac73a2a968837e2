/*
 * Supplies a no-op error callback; any throwable passed in is dropped unlogged.
 */
package co.garrebex.fluttv

object CloseMediaErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // ignore error
    }
}
