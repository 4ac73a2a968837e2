/*
 * Emits a single true on either path: the stored launch session is closed through Connect SDK, or
 * HOME is sent when none is stored. repository.launchSession, which PlayMediaCallback sets when
 * media starts, is cleared after closing whether the close succeeds or fails.
 */
package co.garrebex.fluttv.service.garralia

import co.garrebex.fluttv.service.Command
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Closes the launched media. With no launch session, HOME is posted and it completes at once.
 */
class CloseMediaOnSubscribe(private val repository: GarraliaRepository) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val session = repository.launchSession
        if (session == null) {
            // postCommand is not awaited, so true here means only that HOME was posted.
            repository.postCommand(Command.HOME)
            emitter.onNext(true)
            emitter.onComplete()
            return
        }
        session.close(object : ResponseListener<Any> {
            override fun onSuccess(obj: Any?) {
                // Cleared before emitting, so a play started right after completion does not find
                // the old session.
                repository.launchSession = null
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onError(error: ServiceCommandError?) {
                // Cleared on error too, so a later close falls back to HOME instead of retrying
                // this session.
                repository.launchSession = null
                emitter.onError(error!!)
            }
        })
    }
}
