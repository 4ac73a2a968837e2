package co.garrebex.fluttv.service.chromecast

import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Ends the image display: true and completion once it shows, the device's error otherwise.
 */
class DisplayImageListener(private val emitter: ObservableEmitter<Boolean>) : MediaPlayer.LaunchListener {
    override fun onSuccess(launchObject: MediaPlayer.MediaLaunchObject?) {
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onError(error: ServiceCommandError?) {
        emitter.onError(error!!)
    }
}
