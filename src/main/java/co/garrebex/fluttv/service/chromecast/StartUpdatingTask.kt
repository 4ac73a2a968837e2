/*
 * A timer task that polls the connected device for the playback position and pushes it to
 * flutterApi as a SeekingInfo, paired with the duration last stored in the repository. A run does
 * nothing when the repository has no media control or connected device.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError
import java.util.TimerTask

class StartUpdatingTask(private val repository: ChromeCastRepository) : TimerTask() {
    override fun run() {
        Log.d("LG", "Updating information")

        repository.deviceMediaControl?.let { mediaControl ->

            repository.connectedDevice?.let { connectableDevice ->
                if (!connectableDevice.hasCapability("MediaControl.Position")) {
                    // Returns from run, so a device without MediaControl.Position produces no
                    // update for this tick, while the timer keeps firing.
                    return
                }

                mediaControl.getPosition(object : MediaControl.PositionListener {

                    override fun onSuccess(position: Long?) {
                        Log.d("ChromeCastRepository", "PositionListener onSuccess: position: $position/${repository.playingDurationInSec}")

                        val seekingInfo = Community.SeekingInfo()
                        // The total comes from playingDurationInSec, set by the launch and
                        // play-state callbacks; a null position is passed on unchanged.
                        seekingInfo.totalMilliSeconds = repository.playingDurationInSec
                        seekingInfo.position = position

                        repository.flutterApi?.notifyMediaSeeking(seekingInfo) { Log.i("ChromeCastRepository", "received reply notifyMediaSeeking") }
                    }

                    override fun onError(error: ServiceCommandError?) {
                        Log.e("ChromeCastRepository", "PositionListener err: $error")
                    }
                })
            }
        }
    }
}
