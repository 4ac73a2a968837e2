package co.garrebex.fluttv.service.chromecast

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Cast devices need no pairing, so pairing succeeds at once.
 */
object PairSubscribe : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(true)
        emitter.onComplete()
    }
}
