/*
 * Runs each time it is subscribed. Unless the item continues a playlist, it first closes the
 * current media and waits. It then builds MediaInfo from the given fields and asks the device's
 * media player to play it. On success it resets the repository's duration, launch session and
 * media control before emitting true. On failure it sends a categorised ConnectionError to the
 * Flutter side and errors the stream with PlayMediaException; with no media player it errors at
 * once.
 */
package co.garrebex.fluttv.service.lg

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

/**
 * Plays a media item on the TV; the launch's media control then reports its play state through
 * repository.playStateListener.
 */
class PlayMediaSubscriber(
    private val repository: LGRepository,
    private val inPlaylist: Boolean?,
    private val url: String,
    private val mimeType: String,
    private val title: String,
    private val description: String,
    private val icon: String,
    private val loop: Boolean
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // Only an explicit true skips closing the current media first.
        if (inPlaylist == null || !inPlaylist) {
            repository.performCloseMedia()
            // Blocks whichever thread subscribed for half a second after the close call, before
            // the play request is sent.
            Thread.sleep(500)
        }
        val mediaInfo = MediaInfo.Builder(url, mimeType)
            .setTitle(title)
            .setDescription(description)
            .setIcon(icon)
            .build()
        // When deviceMediaPlayer is null, the safe call yields null and the elvis branch below
        // errors the stream without reporting to Flutter.
        repository.deviceMediaPlayer?.playMedia(mediaInfo, loop, object : MediaPlayer.LaunchListener {
            override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject?) {
                // A new item has no duration until the device reports one.
                repository.totalMilliSeconds = -1
                // Overwritten even with null, so a session from an earlier item is not kept.
                repository.launchSession = mediaLaunchObject?.launchSession
                // Without a media control, the previous deviceMediaControl stays set and no
                // play-state subscription is made.
                mediaLaunchObject?.mediaControl?.let {
                    repository.deviceMediaControl = it
                    it.subscribePlayState(repository.playStateListener)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onError(error: ServiceCommandError?) {
                Log.e("LGRepository", "playMedia error: ${error?.message}")
                // Photo is the default category; video is checked before audio.
                val connectionError = Community.ConnectionError()
                connectionError.category = when {
                    // For example, "video/mp4" gives cast_video_fail, while "application/pdf"
                    // falls through to cast_photo_fail.
                    mimeType.contains("video") -> "cast_video_fail"
                    mimeType.contains("audio") -> "cast_audio_fail"
                    else -> "cast_photo_fail"
                }
                error?.let { connectionError.cause = it.message }
                // Device and service type are filled only while a device is connected; otherwise
                // those fields stay unset.
                repository.connectedDevice?.let {
                    connectionError.device = it.toDTODevice().toCommunityDevice()
                    connectionError.serviceType = it.getServiceClass()
                }
                // With no flutterApi the report is skipped, but the stream still errors on the
                // next line.
                repository.flutterApi?.notifyConnectionError(connectionError, PostCommandOnErrorReply)
                emitter.onError(PlayMediaException())
            }
        }) ?: emitter.onError(PlayMediaException())
    }
}
