package co.garrebex.fluttv.service.samsung

import j.c.l.b.d_2
import j.c.l.b.e_2

class CloseMediaSubscriber(val repository: SamsungRepository) : e_2<Boolean> {
    override fun subscribe(emitter: d_2<Boolean>) {
        // With no session to close, true goes to the emitter without any device call.
        if (repository.launchSession == null) {
            emitter.c(true)
            emitter.b()
            return
        }
        repository.launchSession?.close(CloseMediaResponseListener(this, emitter))
    }
}
