/*
 * Timer task that, on each run, asks the connected device for its playback position if it has both
 * media control and the Position capability, and passes the result to
 * StartUpdatingPositionListener.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log
import com.connectsdk.service.capability.MediaControl
import java.util.TimerTask

class StartUpdatingTimerTask(val repository: LGRepository): TimerTask() {

    override fun run() {
        Log.d("LG", "Updating information")
        // Poll the playback position only when the device supports it
        if (repository.deviceMediaControl != null && repository.connectedDevice != null) {
            if (repository.connectedDevice!!.hasCapability(MediaControl.Position)) {
                // A new listener is created for each poll and carries this task so that it can
                // reach the repository.
                repository.deviceMediaControl?.getPosition(StartUpdatingPositionListener(this))
            }
        }
    }
}
