/*
 * Starts playback on the connected Samsung TV when an RxJava Observable is subscribed, choosing
 * one of two paths by MIME type. Unless the item is part of a playlist, the current media is
 * closed first. Video goes through a multiscreen video player created for the connected device's
 * IP and driven on the main thread, and that stream completes without emitting a value. Everything
 * else goes through the Connect SDK media player, and that stream emits true. Both paths write
 * their players, session and control back into the shared SamsungRepository. Both report failures
 * to Flutter through notifyConnectionError before failing the stream with PlayMediaException.
 */
package co.garrebex.fluttv.service.samsung

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.garrebex.fluttv.error.PlayMediaException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.MediaType
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice

import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError

import com.samsung.multiscreen.Error
import com.samsung.multiscreen.Result

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class PlayMediaSubscribe(
    private val repository: SamsungRepository,
    private val inPlaylist: Boolean?,
    private val mimeType: String,
    private val url: String,
    private val title: String,
    private val description: String,
    private val icon: String,
    private val loop: Boolean
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // A null inPlaylist counts as false, so only an explicit true skips closing the running
        // media.
        if (inPlaylist == null || !inPlaylist) {
            //Close the current running media
            repository.performCloseMedia()

            // Blocks the subscribing thread for 500 ms after the close, before anything new is
            // launched.
            Thread.sleep(500)
        }

        //Launch new media
        if (mimeType == MediaType.VIDEO.type) {
            // Throws if connectedDevice is null. The service is looked up by the device's IP
            // address.
            val service = repository.getSamsungService(repository.connectedDevice!!.ipAddress)

            // Replaces the repository's videoPlayer on every video launch, so later controls act
            // on this new player.
            repository.videoPlayer = service.createVideoPlayer("Video")

            Log.d("SamsungRepository", "play begin device: ${repository.videoPlayer?.isConnected}")
            val mediaUrl = Uri.parse(url)

            val mainHandler = Handler(Looper.getMainLooper())

            // playContent and its listeners run on the main looper. subscribe itself returns as
            // soon as this work is posted.
            mainHandler.post {
                repository.videoPlayer?.playContent(mediaUrl, object : Result<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        emitter.onComplete()
                    }

                    override fun onError(serviceError: Error?) {
                        Log.e("SamsungRepository", "playMedia error: ${serviceError?.message}")

                        // Failures on the video path always use the category cast_browser_fail.
                        // device and serviceType are filled in only while a device is connected.
                        val error = Community.ConnectionError().apply {
                            category = "cast_browser_fail"
                            serviceError?.let {
                                cause = it.message
                            }
                            if (repository.connectedDevice != null) {
                                device = repository.connectedDevice!!.toDTODevice()
                                    .toCommunityDevice()
                                serviceType = repository.connectedDevice!!.getServiceClass()
                            }
                        }
                        repository.flutterApi?.notifyConnectionError(error, object : Community.Api.Reply<Void?> {
                            override fun reply(reply: Void?) {
                                Log.i("SamsungRepository", "received reply notifyConnectionError")
                            }
                        })

                        // A subscriber that has already gone is not told.
                        emitter.tryOnError(PlayMediaException())
                    }
                })

                repository.videoPlayer?.addOnMessageListener(OnVideoPlayerListener(repository))
                // Play again after one second, without holding up the main thread meanwhile, and
                // complete if not yet disposed
                mainHandler.postDelayed({
                    // Errors from this second playContent are ignored. The isDisposed check stops
                    // a second completion when the first playContent has already completed the
                    // stream.
                    repository.videoPlayer?.playContent(mediaUrl, object: Result<Boolean> {
                        override fun onError(serviceError: Error?) {}

                        override fun onSuccess(result: Boolean?) {
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        }
                    })
                }, 1000)
            }

            return
        }

        val metaData = MediaInfo.Builder(url, mimeType)
            .setTitle(title)
            .setDescription(description)
            .setIcon(icon).build()

        // If deviceMediaPlayer is null, the safe call yields null and the elvis at the end fails
        // the stream with PlayMediaException at once.
        repository.deviceMediaPlayer?.playMedia(
            metaData, loop,
            object : MediaPlayer.LaunchListener {
                override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject?) {
                    // On success, totalMilliSeconds is reset to -1 and the new launch session and
                    // media control are stored. The shared playStateListener is then subscribed to
                    // the new control.
                    repository.totalMilliSeconds = -1
                    repository.launchSession = mediaLaunchObject?.launchSession
                    repository.deviceMediaControl = mediaLaunchObject?.mediaControl

                    repository.deviceMediaControl?.subscribePlayState(repository.playStateListener)

                    if (!emitter.isDisposed) {
                        emitter.onNext(true)
                    }

                    // The back key is sent after true is emitted, whether or not the subscriber is
                    // still there.
                    repository.deviceKeyControl?.back(null)
                }

                override fun onError(serviceCommandError: ServiceCommandError?) {
                    Log.e(
                        "SamsungRepository",
                        "playMedia error: ${serviceCommandError?.message}"
                    )
                    val error = Community.ConnectionError().apply {
                        // The category starts as cast_photo_fail and is overridden by the MIME
                        // type: video/mp4 gives cast_video_fail, audio/mpeg gives cast_audio_fail,
                        // and image/jpeg stays as the photo category.
                        category = "cast_photo_fail"
                        if (mimeType.contains("video")) {
                            category = "cast_video_fail"
                        } else if (mimeType.contains("audio")) {
                            category = "cast_audio_fail"
                        }
                        serviceCommandError?.let {
                            cause = it.message
                        }
                        if (repository.connectedDevice != null) {
                            device = repository.connectedDevice!!.toDTODevice()
                                .toCommunityDevice()
                            serviceType = repository.connectedDevice!!.getServiceClass()
                        }
                    }
                    repository.flutterApi?.notifyConnectionError(error, object : Community.Api.Reply<Void?> {
                        override fun reply(reply: Void?) {
                            Log.i("SamsungRepository", "received reply notifyConnectionError")
                        }
                    })

                    if (!emitter.isDisposed) {
                        emitter.onError(PlayMediaException())
                    }
                }
            }
        ) ?: emitter.onError(PlayMediaException())
    }

}
