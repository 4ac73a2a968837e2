package co.garrebex.fluttv.service.roku

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Roku TVs need no pairing, so pairing succeeds at once.
 */
object PairOnSubscribe : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(true)
        emitter.onComplete()
    }
}
