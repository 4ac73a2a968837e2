/*
 * Handles the position returned by each timer poll: errors are logged, and on success the position
 * and the repository's total length go into a SeekingInfo that is sent to Flutter through
 * notifyMediaSeeking.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError

class StartUpdatingPositionListener(private val task: StartUpdatingTimerTask) : MediaControl.PositionListener {

    override fun onError(e: ServiceCommandError?) {
        Log.e("LGRepository", "PositionListener err: $e")
    }

    override fun onSuccess(position: Long?) {
        Log.d("LGRepository", "PositionListener onSuccess: position: $position/${task.repository.totalMilliSeconds}")
        val seekingInfo = Community.SeekingInfo()
        seekingInfo.totalMilliSeconds = task.repository.totalMilliSeconds
        seekingInfo.position = position
        // If flutterApi is null, the update is silently skipped.
        task.repository.flutterApi?.notifyMediaSeeking(seekingInfo, StartUpdatingSeekReply)
    }
}
