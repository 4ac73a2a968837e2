/*
 * Plays one media item on the connected device as an RxJava source. Each subscription may first
 * close the current media, then builds a MediaInfo from the constructor fields and asks the
 * repository's deviceMediaPlayer to launch it. The launch listener reports back through the
 * emitter: true on success, PlayMediaException on failure. On success it also writes the launch
 * session and media control into the shared repository, so later control calls and the position
 * timer can use them. Failures are pushed to the Flutter side as a ConnectionError before the
 * emitter errors.
 */
package co.garrebex.fluttv.service.firetv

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

internal class PlayMediaSource(
    private val repository: FireTVRepository,
    private val inPlaylist: Boolean?,
    private val url: String,
    private val mimeType: String,
    private val title: String,
    private val description: String,
    private val icon: String,
    private val loop: Boolean
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // always close if it's not in playlist
        if (inPlaylist == null || !inPlaylist) {
            repository.performCloseMedia()
            Thread.sleep(500)
        }
        Log.e("FireTVRepository", "playMedia start")
        val mediaInfo = MediaInfo.Builder(url, mimeType)
            .setTitle(title)
            .setDescription(description)
            .setIcon(icon)
            .build()
        // If deviceMediaPlayer is null, playMedia is not called and the play fails.
        repository.deviceMediaPlayer?.playMedia(
            mediaInfo, loop,
            object : MediaPlayer.LaunchListener {
                override fun onError(error: ServiceCommandError?) {
                    Log.e("FireTVRepository", "playMedia error: ${error?.message}")
                    val errorMessage = Community.ConnectionError()
                    errorMessage.category = "cast_photo_fail"
                    // The category stays as photo unless the MIME type contains video or audio;
                    // for example "video/mp4" gives cast_video_fail, while "image/png" keeps
                    // cast_photo_fail.
                    if (mimeType.contains("video")) {
                        errorMessage.category = "cast_video_fail"
                    } else if (mimeType.contains("audio")) {
                        errorMessage.category = "cast_audio_fail"
                    }
                    error?.let {
                        errorMessage.cause = it.message
                    }
                    repository.connectedDevice?.let {
                        errorMessage.device = it.toDTODevice().toCommunityDevice()
                        errorMessage.serviceType = repository.connectedDevice!!.getServiceClass()
                    }
                    repository.flutterApi?.notifyConnectionError(
                        errorMessage,
                        object : Community.Api.Reply<Void> {
                            override fun reply(v: Void?) {
                                Log.i("FireTVRepository", "received reply notifyConnectionError")
                            }
                        })
                    // The stream errors with PlayMediaException whether or not flutterApi was set
                    // to receive the notice.
                    emitter.onError(PlayMediaException())
                }

                override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject?) {
                    Log.e("FireTVRepository", "playMedia success")
                    // A value of -1 marks the duration as unknown; StartUpdatingTask only sends
                    // seeking info while totalMilliSeconds is at least the position, so nothing is
                    // sent until it is set.
                    repository.totalMilliSeconds = -1
                    repository.launchSession = mediaLaunchObject?.launchSession
                    repository.deviceMediaControl = mediaLaunchObject?.mediaControl
                    emitter.onNext(true)
                }
            }) ?: emitter.onError(PlayMediaException())
    }
}
