package co.garrebex.fluttv.service.chromecast

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * A Cast device does not open other apps, so this completes without a result.
 */
object OpenChannelSubscribe : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onComplete()
    }
}
