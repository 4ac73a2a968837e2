/*
 * Supplies a no-op result callback that discards any Boolean, including null.
 */
package co.garrebex.fluttv

object CloseMediaResultIgnorer : (Boolean?) -> Unit {
    override fun invoke(result: Boolean?) {
        // ignore result
    }
}
