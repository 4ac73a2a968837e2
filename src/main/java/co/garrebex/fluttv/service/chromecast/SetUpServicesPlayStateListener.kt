/*
 * Reacts to play-state changes from the device's media control. Each non-null state is stored in
 * the repository and forwarded to flutterApi as a StateInfo. It then drives position polling:
 * Playing starts it and refreshes the duration, Finished stops it and sends a reset seeking
 * update, and any other state stops it. Errors are only logged.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError

class SetUpServicesPlayStateListener(private val repository: ChromeCastRepository) : MediaControl.PlayStateListener {

    override fun onSuccess(playState: MediaControl.PlayStateStatus?) {

        Log.d("ChromeCastRepository", "playMedia PlayStateListener success: $playState")

        // A null state is ignored entirely, with nothing stored and no notification sent.
        playState?.let {
            repository.mPlayState = it

            val stateInfo = Community.StateInfo()
            // Buffering is reported as playing, so isPlaying is true for Playing and Buffering and
            // false for every other state.
            stateInfo.isPlaying =
                it == MediaControl.PlayStateStatus.Playing || it == MediaControl.PlayStateStatus.Buffering
            stateInfo.isFinish = it == MediaControl.PlayStateStatus.Finished

            repository.flutterApi?.notifyMediaPlayState(stateInfo) { Log.i("ChromeCastRepository", "received reply notifyMediaPlayState") }

            when (it) {
                MediaControl.PlayStateStatus.Playing -> {
                    repository.startUpdating()
                    repository.deviceMediaControl?.let { mediaControl ->
                        repository.connectedDevice?.let { connectableDevice ->
                            if (!connectableDevice.hasCapability("MediaControl.Duration")) {
                                // Returns from onSuccess, not just the lambda, so a device without
                                // MediaControl.Duration skips the duration refresh while polling
                                // stays started.
                                return
                            }
                            mediaControl.getDuration(object : MediaControl.DurationListener {

                                override fun onSuccess(valueDuration: Long?) {
                                    Log.d("ChromecastRepository", "playMedia DurationListener success: $valueDuration")
                                    if (valueDuration == null) {
                                        return
                                    }

                                    // Overwrites the duration stored at launch, so later updates
                                    // from the polling task use this value.
                                    repository.playingDurationInSec = valueDuration
                                }

                                override fun onError(error: ServiceCommandError?) {
                                    Log.e("ChromecastRepository", "playMedia DurationListener error: ${error?.message}")
                                }
                            })
                        }
                    }
                }
                MediaControl.PlayStateStatus.Finished -> {
                    repository.stopUpdating()
                    val seekingInfo = Community.SeekingInfo()
                    // Both fields are -1, a value no real duration or position takes, to report
                    // that playback has ended.
                    seekingInfo.totalMilliSeconds = -1
                    seekingInfo.position = -1

                    repository.flutterApi?.notifyMediaSeeking(seekingInfo) { Log.i("ChromeCastRepository", "received reply notifyMediaSeeking") }
                }
                else -> repository.stopUpdating()
            }
        }
    }

    override fun onError(error: ServiceCommandError?) {
        Log.e("ChromeCastRepository", "playMedia PlayStateListener error: ${error?.message}")
    }
}
