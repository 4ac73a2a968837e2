/*
 * Singleton no-argument callback usable wherever a () -> Unit is expected; invoking it has no
 * effect.
 */
package co.garrebex.fluttv

internal object OpenAppDone : () -> Unit {
    override fun invoke() {
    }
}
