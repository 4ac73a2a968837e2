package co.garrebex.fluttv.service.lg

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * LG TVs pair by PIN while connecting (sendPairKey), so this has nothing left to do.
 */
object PairSubscriber : ObservableOnSubscribe<Void> {
    override fun subscribe(emitter: ObservableEmitter<Void>) {
        emitter.onComplete()
    }
}
