/*
 * Reports the outcome of closing a media launch session to an Rx emitter, and clears the
 * repository's launchSession on both success and failure, so later calls find no open session.
 */
package co.garrebex.fluttv.service.roku

import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.ObservableEmitter

internal class CloseMediaResponseListener(
    private val repository: RokuRepository,
    private val emitter: ObservableEmitter<Boolean>
) :
    ResponseListener<Any> {
    override fun onError(error: ServiceCommandError?) {
        repository.launchSession = null
        // The emitter ends with the command error; the `!!` throws instead if the SDK passes a
        // null error.
        emitter.onError(error!!)
    }

    override fun onSuccess(response: Any?) {
        repository.launchSession = null
        emitter.onNext(true)
        emitter.onComplete()
    }
}
