package co.garrebex.fluttv.service.chromecast

import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Ends the launch: true and completion once the device has launched it, its error otherwise.
 */
class OpenBrowserListener(private val emitter: ObservableEmitter<Boolean>) : Launcher.AppLaunchListener {
    override fun onSuccess(session: LaunchSession?) {
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onError(error: ServiceCommandError?) {
        emitter.onError(error!!)
    }
}
