/*
 * Connects to the target device as a Single<Boolean>. It picks the matching discovered device and
 * drops any connected device at a different address. It then either reuses a device that is
 * already connected or attaches listeners and starts connecting, leaving ConnectDeviceListener to
 * settle the Single.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.getServiceClass

import com.connectsdk.device.ConnectableDevice

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class ConnectSubscriber(
    val repository: SamsungRepository,
    private val target: Device,
) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        // Starts as a blank ConnectableDevice, so it is there below even when listDevice has no
        // match.
        var connectableDevice = ConnectableDevice()

        // get connectable device from listDevice
        if (repository.listDevice.size != 0) {
            // Every entry is checked, so when several non-DIALService devices share the target
            // address, the last one wins.
            repository.listDevice.forEach {
                if (it.ipAddress == target.address
                    && it.getServiceClass() != "DIALService"
                ) {
                    Log.d("SamsungRepository", "device found: $it\nisConnected = ${it.isConnected}")
                    connectableDevice = it
                }
            }
        }

        // disconnect connected device if exist
        repository.connectedDevice?.let {
            // A connected device at the same address is kept. Otherwise its listeners are removed
            // before disconnect, so its callbacks no longer reach the repository, and videoPlayer
            // is cleared.
            if (it.ipAddress != target.address) {
                it.listeners.forEach { listener ->
                    repository.connectedDevice?.removeListener(listener)
                }
                repository.connectedDevice?.disconnect()
                repository.videoPlayer = null
            }
        }

        // check connected device exist, then using
        when (connectableDevice.isConnected) {
            true -> {
                repository.connectedDevice = connectableDevice
                repository.setUpServices(connectableDevice)
                emitter.onSuccess(true)
            }
            else -> {
                connectableDevice.let {
                    // Old listeners are removed so that only the repository's local listener and
                    // this subscription's ConnectDeviceListener get the outcome of connect(). The
                    // blank device from a failed match also takes this path.
                    it.listeners.forEach { listener ->
                        it.removeListener(listener)
                    }
                    it.addListener(repository.localConnectListener)
                    it.addListener(ConnectDeviceListener(this, emitter, connectableDevice))
                    it.connect()
                    Log.d("SamsungRepository", "start connect: $it")
                }
            }
        }
    }
}
