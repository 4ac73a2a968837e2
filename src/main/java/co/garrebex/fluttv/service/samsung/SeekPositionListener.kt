/*
 * Receives a media position from the TV and forwards it to Flutter as seeking info, paired with
 * the total duration stored on the repository.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.command.ServiceCommandError

class SeekPositionListener(private val task: UpdatingTask) : MediaControl.PositionListener {
    override fun onSuccess(position: Long?) {
        Log.d("SamsungRepository", "PositionListener onSuccess: position: $position/${task.repository.totalMilliSeconds}")
        val info = Community.SeekingInfo()
        info.totalMilliSeconds = task.repository.totalMilliSeconds
        info.position = position


        // Sent only when flutterApi is non-null; a null position from the device is passed through
        // unchanged.
        task.repository.flutterApi?.notifyMediaSeeking(info, PositionNotifyReply)
    }

    override fun onError(error: ServiceCommandError?) {
        Log.e("SamsungRepository", "PositionListener err: $error")
    }
}
