package co.garrebex.fluttv.service.lg

import co.garrebex.fluttv.service.Command

import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

import j.c.l.b.d_2
import j.c.l.b.e_2

/**
 * With no launch session, HOME is posted and the subscription finishes without a close call.
 */
class CloseMediaOnSubscribe(private val repository: LGRepository): e_2<Boolean> {
    override fun subscribe(emitter: d_2<Boolean>) {
        if (repository.launchSession == null) {
            repository.postCommand(Command.HOME)
            emitter.c(null)
            emitter.b()
            return
        }
        repository.launchSession?.close(object : ResponseListener<Any> {
            override fun onError(error: ServiceCommandError?) {
                // The session is cleared on failure too, so a failed close never leaves a stale
                // launchSession.
                repository.launchSession = null
                emitter.a(error)
            }

            override fun onSuccess(obj: Any?) {
                repository.launchSession = null
                emitter.c(null)
                emitter.b()
            }
        })
    }
}
