/*
 * Closes the current media launch session as an Observable that emits true once and completes.
 * With no session it posts the HOME command instead, and after a close it clears the repository's
 * launchSession on both success and failure.
 */
package co.garrebex.fluttv.service.lg

import co.garrebex.fluttv.service.Command

import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class CloseMediaOnSubscribe(private val repository: LGRepository): ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if (repository.launchSession == null) {
            // With nothing to close, the TV is sent home and the call still reports success.
            repository.postCommand(Command.HOME)
            emitter.onNext(true)
            emitter.onComplete()
            return
        }
        repository.launchSession?.close(object : ResponseListener<Any> {
            override fun onError(error: ServiceCommandError?) {
                repository.launchSession = null
                emitter.onError(error!!)
            }

            override fun onSuccess(obj: Any?) {
                repository.launchSession = null
                emitter.onNext(true)
                emitter.onComplete()
            }
        })
    }
}
