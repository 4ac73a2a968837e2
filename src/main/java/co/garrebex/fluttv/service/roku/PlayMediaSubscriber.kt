/*
 * Plays a media URL on the repository's Roku media player as an RxJava observable source. On
 * subscription it may first close the current media, then builds a MediaInfo and launches it with
 * a listener. On success it stores the launch session on the repository, emits true and completes.
 * On failure it sends a categorized connection error to Flutter and signals PlayMediaException.
 */
package co.garrebex.fluttv.service.roku

import android.util.Log
import co.garrebex.fluttv.error.PlayMediaException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class PlayMediaSubscriber(
    private val repository: RokuRepository,
    private val inPlaylist: Boolean?,
    private val url: String,
    private val mimeType: String,
    private val title: String?,
    private val description: String?,
    private val icon: String?,
    private val loop: Boolean
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // Outside a playlist the current media is closed first
        if (inPlaylist == null || !inPlaylist) {
            repository.performCloseMedia()
            // Blocks the subscribing thread for half a second after closing, before the new launch
            // is sent.
            Thread.sleep(500)
        }

        val mediaInfo =
            MediaInfo.Builder(url, mimeType).setTitle(title).setDescription(description)
                .setIcon(icon)
                .build()

        // When deviceMediaPlayer is null, nothing is launched and the play fails.
        repository.deviceMediaPlayer?.playMedia(mediaInfo, loop, object : MediaPlayer.LaunchListener {
            override fun onError(error: ServiceCommandError?) {
                Log.e("RokuRepository", "playMedia error: ${error?.message}")
                val connectionError = Community.ConnectionError()
                // Photo is the default, and video is checked before audio: "video/mp4" gives
                // cast_video_fail, "audio/mpeg" cast_audio_fail, and "image/jpeg" stays
                // cast_photo_fail.
                connectionError.category = "cast_photo_fail"
                when {
                    mimeType.contains("video") -> {
                        connectionError.category = "cast_video_fail"
                    }
                    mimeType.contains("audio") -> {
                        connectionError.category = "cast_audio_fail"
                    }
                }

                if (error != null) {
                    connectionError.cause = error.message
                }
                // Device and service type are filled in only while a device is connected.
                if (repository.connectedDevice != null) {
                    connectionError.device = repository.connectedDevice!!.toDTODevice().toCommunityDevice()
                    connectionError.serviceType = repository.connectedDevice!!.getServiceClass()
                }
                // Flutter is notified before the stream fails; with no flutterApi the notice is
                // skipped, but the error is still emitted.
                repository.flutterApi?.notifyConnectionError(connectionError, PostCommandConnectionErrorReply)
                emitter.onError(PlayMediaException())
            }

            override fun onSuccess(`object`: MediaPlayer.MediaLaunchObject?) {
                // A null launch object leaves launchSession null, yet true is still emitted.
                repository.launchSession = `object`?.launchSession
                emitter.onNext(true)
                emitter.onComplete()
            }
        }) ?: emitter.onError(PlayMediaException())
    }
}
