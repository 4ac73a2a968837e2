/*
 * Timer job that, on each run, asks the connected TV for its playback position; the answer reaches
 * Flutter through SeekPositionListener.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import com.connectsdk.service.capability.MediaControl
import java.util.TimerTask

class UpdatingTask(val repository: SamsungRepository) : TimerTask() {
    override fun run() {
        Log.d("SamsungRepository", "Updating information")

        if (repository.deviceMediaControl != null && repository.connectedDevice != null
        ) {
            // A device without the Position capability is skipped, so that run sends no request
            // and Flutter gets no update.
            if (repository.connectedDevice!!.hasCapability(MediaControl.Position)) {
                repository.deviceMediaControl?.getPosition(SeekPositionListener(this))
            }
        }
    }
}
