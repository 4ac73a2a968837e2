package co.garrebex.fluttv.service.roku

import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Shows an image on the TV and keeps its launch session, so closing the media closes it. Without a
 * MediaPlayer capability, it emits nothing.
 */
class DisplayImageOnSubscribe(
    private val repository: RokuRepository,
    private val url: String,
    private val mimeType: String
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val mediaInfo = MediaInfo.Builder(url, mimeType).build()
        repository.deviceMediaPlayer?.displayImage(mediaInfo, object : MediaPlayer.LaunchListener {
            override fun onSuccess(launchObject: MediaPlayer.MediaLaunchObject?) {
                repository.launchSession = launchObject?.launchSession
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onError(error: ServiceCommandError?) {
                emitter.onError(error!!)
            }
        })
    }
}
