/*
 * Singleton (Boolean?) -> Unit callback whose invoke ignores its argument, whether true, false or
 * null.
 */
package co.garrebex.fluttv

internal object PlayMediaResult: (Boolean?) -> Unit {
    override fun invoke(it: Boolean?) {
    }
}
