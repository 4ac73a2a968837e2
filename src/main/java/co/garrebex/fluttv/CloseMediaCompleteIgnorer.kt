/*
 * Supplies a no-op completion callback that drops close-media completion signals.
 */
package co.garrebex.fluttv

object CloseMediaCompleteIgnorer : () -> Unit {
    override fun invoke() {
        // ignore complete
    }
}
