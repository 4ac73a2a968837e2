/*
 * Stateless reply for notifyDeviceRemoved calls; it only logs that Flutter answered.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.plugins.Community

object DeviceRemovedReply : Community.Api.Reply<Void> {
    override fun reply(v: Void?) {
        Log.i("RokuRepository", "received reply notifyDeviceRemoved")
    }
}
