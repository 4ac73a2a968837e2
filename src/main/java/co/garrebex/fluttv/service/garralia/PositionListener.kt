/*
 * Receives the playback position requested by PositionTimerTask. When the position does not exceed
 * the repository's total length, it forwards both values to Flutter through notifyMediaSeeking.
 * Errors are only logged.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError

internal class PositionListener(private val task: PositionTimerTask) :
                MediaControl.PositionListener {

    override fun onError(error: ServiceCommandError?) {
        Log.e("LGRepository", "PositionListener err: $error")
    }

    override fun onSuccess(position: Long?) {
        Log.d("LGRepository", "PositionListener onSuccess: position: $position/${task.repository.totalMilliSeconds}")
        // A null position counts as 0, so it passes; for example, 5000 ms against a 4000 ms total
        // is dropped.
        if (task.repository.totalMilliSeconds >= (position?.toInt() ?: 0)) {
            val seekingInfo = Community.SeekingInfo()
            seekingInfo.totalMilliSeconds = task.repository.totalMilliSeconds
            seekingInfo.position = position
            task.repository.flutterApi?.notifyMediaSeeking(seekingInfo, SeekingReply)
        }
    }

}
