/*
 * Launches a media item on the connected cast device when an RxJava observer subscribes, and
 * reports the outcome to both the subscriber and the repository's flutterApi. Unless the item
 * belongs to a playlist, the current media is closed first. The built MediaInfo then goes to the
 * device's media player. On success the launch session is stored, true is emitted, and the
 * duration is fetched and pushed as a seeking update. On failure a categorized connection error
 * goes to flutterApi and the stream errors with PlayMediaException.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.error.PlayMediaException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class PlayMediaSubscriber(
    private val repository: ChromeCastRepository,
    private val inPlaylist: Boolean?,
    private val url: String,
    private val mimeType: String,
    private val title: String,
    private val description: String,
    private val icon: String,
    private val loop: Boolean
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // A null inPlaylist counts as false, so only an explicit true skips closing the current
        // media.
        if (inPlaylist == null || !inPlaylist) {
            repository.performCloseMedia()
            // Blocks the subscribing thread for 500 ms after the close request, so subscription
            // belongs on a background scheduler.
            Thread.sleep(500)
        }

        val mediaInfo = MediaInfo.Builder(url, mimeType)
            .setTitle(title)
            .setDescription(description)
            .setIcon(icon)
            .build()

        repository.deviceMediaPlayer?.playMedia(mediaInfo, loop,
            object : MediaPlayer.LaunchListener {

                override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject?) {
                    // A null launch object leaves launchSession null in the repository.
                    repository.launchSession = mediaLaunchObject?.launchSession

                    repository.deviceMediaControl?.getDuration(object : MediaControl.DurationListener {

                        override fun onSuccess(valueDuration: Long?) {
                            Log.d("ChromeCastRepository", "playMedia DurationListener success: $valueDuration")
                            if (valueDuration == null) {
                                return
                            }

                            // The same value is stored as playingDurationInSec and sent as
                            // totalMilliSeconds, with position 0 marking the start of playback.
                            repository.playingDurationInSec = valueDuration

                            val seekingInfo = Community.SeekingInfo()
                            seekingInfo.totalMilliSeconds = valueDuration
                            seekingInfo.position = 0

                            repository.flutterApi?.notifyMediaSeeking(seekingInfo) { Log.i("ChromeCastRepository", "received reply notifyMediaSeeking") }
                        }

                        override fun onError(error: ServiceCommandError?) {
                            Log.e("ChromeCastRepository", "playMedia DurationListener error: ${error?.message}")
                        }
                    })

                    // Emitted as soon as the launch succeeds, without waiting for the duration
                    // request above to answer.
                    emitter.onNext(true)
                }

                override fun onError(error: ServiceCommandError?) {
                    Log.e("ChromeCastRepository", "playMedia error: ${error?.message}")

                    val connectionError =
                        Community.ConnectionError().also { it.category = "cast_photo_fail" }
                    when {
                        mimeType.contains("video") -> {
                            connectionError.category = "cast_video_fail"
                        }
                        mimeType.contains("audio") -> {
                            connectionError.category = "cast_audio_fail"
                        }
                    }

                    error?.let { connectionError.cause = it.message }

                    repository.connectedDevice?.let {
                        connectionError.device = it.toDTODevice().toCommunityDevice()
                        connectionError.serviceType = it.getServiceClass()
                    }
                    repository.flutterApi?.notifyConnectionError(
                        connectionError,
                        PlayMediaConnectionErrorReply
                    )

                    emitter.onError(PlayMediaException())
                }
            }) ?: emitter.onError(PlayMediaException())
    }
}
