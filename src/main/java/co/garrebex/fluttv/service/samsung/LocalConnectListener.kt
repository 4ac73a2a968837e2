/*
 * Turns Connect SDK device events into items on the repository's deviceEmitter. Each item is a
 * Pair of a Samsung Device and an error slot. A ready device is sent with its full details and a
 * null error. A disconnected device is sent with blank details and a DeviceDisconnectedException,
 * so subscribers can tell the two cases apart by the second element. The pairing,
 * connection-failure and capability callbacks are accepted but do nothing.
 */
package co.garrebex.fluttv.service.samsung

import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.getServiceClass

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError

class LocalConnectListener(
    private val repository: SamsungRepository
) : ConnectableDeviceListener {
    /**
     * A null device is ignored. Nullable manufacturer and model fields fall back to empty strings,
     * and the device's JSON form is kept in marshalled.
     */
    override fun onDeviceReady(device: ConnectableDevice?) {
        device?.let {
            repository.deviceEmitter.onNext(
                Pair(
                    Device(
                        id = it.id,
                        name = it.friendlyName,
                        deviceType = DeviceType.SAMSUNG,
                        address = it.ipAddress,
                        port = "8002",
                        manufacturer = it.manufacturer ?: "",
                        service = device.getServiceClass(),
                        modelNumber = it.modelNumber ?: "",
                        modelName = it.modelName ?: "",
                        marshalled = it.toJSONObject()
                    ), null
                )
            )
        }
    }

    /**
     * Only id, name, address and JSON are carried over. The port is 8060 here rather than the 8002
     * used on ready, and the other text fields are empty.
     */
    override fun onDeviceDisconnected(device: ConnectableDevice?) {
        device?.let {
            repository.deviceEmitter.onNext(
                Pair(
                    Device(
                        id = it.id,
                        name = it.friendlyName,
                        deviceType = DeviceType.SAMSUNG,
                        address = it.ipAddress,
                        port = "8060",
                        manufacturer = "",
                        service = "",
                        modelNumber = "",
                        modelName = "",
                        marshalled = it.toJSONObject()
                    ), DeviceDisconnectedException()
                )
            )
        }
    }

    override fun onPairingRequired(
        device: ConnectableDevice?,
        service: DeviceService?,
        pairingType: DeviceService.PairingType?
    ) {
    }

    override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {

    }

    override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {

    }
}
