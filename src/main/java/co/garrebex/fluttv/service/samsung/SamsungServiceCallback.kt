package co.garrebex.fluttv.service.samsung

import app.service.f_2
import app.service.k_2
import app.service.n_2

import j.c.l.b.j_2

class SamsungServiceCallback(private val emitter: j_2<n_2>) : k_2<n_2> {
    override fun onSuccess(`object`: n_2) {
        emitter.onSuccess(`object`)
    }

    /**
     * A null error still yields a Throwable, with a null message.
     */
    override fun onError(error: f_2?) {
        emitter.a(Throwable(error?.h()))
    }
}
