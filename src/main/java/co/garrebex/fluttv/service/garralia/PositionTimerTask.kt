/*
 * Timer task that on each run asks the media control for the playback position and hands the
 * answer to a PositionListener. It does so only when a media control is set and the connected
 * device has the MediaControl.Position capability.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import java.util.TimerTask

internal class PositionTimerTask(val repository: GarraliaRepository) : TimerTask() {

    override fun run() {
        Log.d("LG", "Updating information")
        repository.apply {
            if (deviceMediaControl != null && connectedDevice != null) {
                if (connectedDevice!!.hasCapability("MediaControl.Position")) {
                    deviceMediaControl?.getPosition(PositionListener(this@PositionTimerTask))
                }
            }
        }
    }
}
