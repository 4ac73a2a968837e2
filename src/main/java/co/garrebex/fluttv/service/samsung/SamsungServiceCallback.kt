/*
 * Adapts the multiscreen Result callback to a Single. A found Service succeeds it, and an error
 * fails it with a Throwable that carries only the error's message.
 */
package co.garrebex.fluttv.service.samsung

import com.samsung.multiscreen.Error
import com.samsung.multiscreen.Result
import com.samsung.multiscreen.Service

import io.reactivex.rxjava3.core.SingleEmitter

class SamsungServiceCallback(private val emitter: SingleEmitter<Service>) : Result<Service> {
    override fun onSuccess(`object`: Service) {
        emitter.onSuccess(`object`)
    }

    override fun onError(error: Error?) {
        emitter.onError(Throwable(error?.message))
    }
}
