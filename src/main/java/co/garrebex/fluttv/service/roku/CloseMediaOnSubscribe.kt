package co.garrebex.fluttv.service.roku

import co.garrebex.fluttv.service.Command
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Closes the launched media. With no launch session, HOME is pressed to leave what plays.
 */
class CloseMediaOnSubscribe(private val repository: RokuRepository) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val session = repository.launchSession
        if (session == null) {
            repository.postCommand(Command.HOME)
            emitter.onNext(true)
            emitter.onComplete()
            return
        }
        session.close(CloseMediaResponseListener(repository, emitter))
    }
}
