/*
 * Finds the target device, either in the repository's discovered list or rebuilt from its
 * marshalled JSON. It drops any other connected device. An already connected device succeeds at
 * once; otherwise listeners are attached and a connection is started. Both success paths set the
 * repository's connectedDevice and call setUpServices before emitting. A failed connection is also
 * sent to the Flutter side as connect_device_fail before the Single errors.
 */
package co.garrebex.fluttv.service.roku

import android.util.Log
import co.garrebex.fluttv.error.ConnectFailedException
import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.error.PairingRequiredException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.equalWith
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * Single that emits true once the TV is connected and its services are set up, and errors when the
 * connection fails, the TV asks for pairing or it disconnects first.
 */
class ConnectOnSubscribe(private val repository: RokuRepository, private val device: Device) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        Log.d("RokuRepository", "connect listDevice: ${repository.listDevice}")
        // The last discovered match wins; without one, the device is rebuilt from its marshalled
        // JSON, whose "services" entry must be there.
        val connectableDevice = repository.listDevice.lastOrNull { it.equalWith(device) }
            ?: ConnectableDevice(device.marshalled).apply {
                addService(DeviceService.getService(device.marshalled.getJSONObject("services")))
            }

        // A different connected device is dropped, its listeners first.
        repository.connectedDevice?.let { connected ->
            if (!connected.equalWith(device)) {
                // With the listeners gone, the old device's disconnect reaches none of them, so
                // this deliberate drop is not published on deviceEmitter.
                connected.listeners.forEach { connected.removeListener(it) }
                connected.disconnect()
            }
        }

        // An already connected device gets no new listeners and no connect call.
        if (connectableDevice.isConnected) {
            repository.connectedDevice = connectableDevice
            repository.setUpServices(connectableDevice)
            emitter.onSuccess(true)
            return
        }

        // Clearing earlier listeners means an earlier connect attempt's emitter is not signalled
        // by this device's events.
        connectableDevice.listeners.forEach { connectableDevice.removeListener(it) }
        // Re-added because the clear just removed it; it stays attached after this Single ends and
        // reports later disconnects.
        connectableDevice.addListener(repository.localConnectListener)
        connectableDevice.addListener(object : ConnectableDeviceListener {
            override fun onDeviceReady(device: ConnectableDevice?) {
                Log.d("RokuRepository", "connect onDeviceReady: $device")
                // Set before the null check, so a null ready device also clears connectedDevice.
                repository.connectedDevice = device
                if (device == null) {
                    emitter.onError(ConnectFailedException())
                } else {
                    repository.setUpServices(device)
                    emitter.onSuccess(true)
                }
            }

            override fun onDeviceDisconnected(device: ConnectableDevice?) {
                Log.i("RokuRepository", "onDeviceDisconnected: $device")
                // After onSuccess the Single's emitter counts as disposed, so a later disconnect
                // is ignored here and left to localConnectListener.
                if (!emitter.isDisposed) {
                    emitter.onError(DeviceDisconnectedException())
                }
            }

            override fun onPairingRequired(device: ConnectableDevice?, service: DeviceService?, pairingType: DeviceService.PairingType?) {
                Log.i("RokuRepository", "onPairingRequired: $device pairingType: $pairingType")
                // Pairing ends the Single with an error; no retry is made here.
                emitter.onError(PairingRequiredException())
            }

            override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {
                Log.i("RokuRepository", "onCapabilityUpdated")
            }

            override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
                Log.e("RokuRepository", "onConnectionFailed: ${error?.message}")
                val connectionError = Community.ConnectionError()
                connectionError.category = "connect_device_fail"
                error?.let { connectionError.cause = it.message }
                device?.let {
                    connectionError.device = it.toDTODevice().toCommunityDevice()
                    connectionError.serviceType = it.getServiceClass()
                }
                repository.flutterApi?.notifyConnectionError(connectionError, PostCommandConnectionErrorReply)
                emitter.onError(ConnectFailedException())
            }
        })
        Log.d("RokuRepository", "start connect: $connectableDevice")
        // Called only after every listener is attached, so events fired during connect reach them.
        connectableDevice.connect()
    }
}
