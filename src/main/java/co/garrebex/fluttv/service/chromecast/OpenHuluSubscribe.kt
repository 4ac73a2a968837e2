package co.garrebex.fluttv.service.chromecast

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * A Cast device does not open Hulu, so this completes without a result.
 */
object OpenHuluSubscribe : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onComplete()
    }
}
