/*
 * Completes the close-media Observable when the launch session's close call answers. Both outcomes
 * first clear repository.launchSession; success then emits true and completes, and failure passes
 * the error on.
 */
package co.garrebex.fluttv.service.samsung

import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.ObservableEmitter

class CloseMediaResponseListener(private val subscriber: CloseMediaSubscriber, private val emitter: ObservableEmitter<Boolean>) :
    ResponseListener<Any> {
    override fun onError(error: ServiceCommandError?) {
        subscriber.repository.launchSession = null
        emitter.onError(error!!)
    }

    override fun onSuccess(`object`: Any?) {
        subscriber.repository.launchSession = null
        emitter.onNext(true)
        emitter.onComplete()
    }

}
