/*
 * Source for an Observable that closes the repository's current launch session and emits true once
 * the close has finished.
 */
package co.garrebex.fluttv.service.samsung

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class CloseMediaSubscriber(val repository: SamsungRepository) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // With no session there is nothing to close, so it reports success at once and returns
        // before close is ever called.
        if (repository.launchSession == null) {
            emitter.onNext(true)
            emitter.onComplete()
            return
        }
        repository.launchSession?.close(CloseMediaResponseListener(this, emitter))
    }
}
