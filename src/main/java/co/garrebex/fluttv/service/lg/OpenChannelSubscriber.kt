package co.garrebex.fluttv.service.lg

import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Launches the TV's app of the given id and keeps its session, so closing the media closes it.
 * Without a Launcher capability, it emits nothing.
 */
class OpenChannelSubscriber(private val repository: LGRepository, private val channelID: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.deviceLauncher?.launchApp(channelID, object : Launcher.AppLaunchListener {
            override fun onSuccess(session: LaunchSession?) {
                repository.launchSession = session
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onError(error: ServiceCommandError?) {
                emitter.onError(error!!)
            }
        })
    }
}
