/*
 * Runs as a TimerTask that polls the playback position from the repository's deviceMediaControl
 * and forwards it to Flutter as SeekingInfo, along with the stored totalMilliSeconds. It reads
 * shared repository state that is set elsewhere, for example after PlayMediaSource's successful
 * launch. It does nothing until both a media control and a connected device with the
 * MediaControl.Position capability exist.
 */
package co.garrebex.fluttv.service.firetv

import android.util.Log

import co.garrebex.fluttv.plugins.Community

import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError

import java.util.TimerTask

internal class StartUpdatingTask(private val repository: FireTVRepository) : TimerTask() {
    override fun run() {
        Log.d("LG", "Updating information")
        if (repository.deviceMediaControl != null && repository.connectedDevice != null && repository.connectedDevice!!.hasCapability(
                "MediaControl.Position"
            )
        ) {
            repository.deviceMediaControl?.getPosition(object : MediaControl.PositionListener {
                override fun onSuccess(position: Long?) {
                    Log.d(
                        "FireTVRepository",
                        "PositionListener onSuccess: position: $position/${repository.totalMilliSeconds}"
                    )
                    // A null position counts as 0. With a total of 120000 and a position of 30000
                    // the update is sent, while a total of -1 (unknown) skips every non-negative
                    // position.
                    if (repository.totalMilliSeconds >= (position?.toInt() ?: 0)) {
                        val seekingInfo = Community.SeekingInfo()
                        seekingInfo.totalMilliSeconds = repository.totalMilliSeconds
                        seekingInfo.position = position
                        repository.flutterApi?.notifyMediaSeeking(
                            seekingInfo, object : Community.Api.Reply<Void> {
                                override fun reply(v: Void?) {
                                    Log.i(
                                        "FireTVRepository",
                                        "received reply notifyMediaSeeking"
                                    )
                                }

                            })
                    }
                }

                override fun onError(error: ServiceCommandError?) {
                    Log.e("FireTVRepository", "PositionListener err: $error")
                }
            })
        }
    }
}
