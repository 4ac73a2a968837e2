package co.garrebex.fluttv.service.roku

import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Ends a launch: true and completion once the TV has launched it, the TV's error otherwise.
 */
class OpenBrowserResponseListener(private val emitter: ObservableEmitter<Boolean>) : Launcher.AppLaunchListener {
    override fun onSuccess(session: LaunchSession?) {
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onError(error: ServiceCommandError?) {
        emitter.onError(error!!)
    }
}
