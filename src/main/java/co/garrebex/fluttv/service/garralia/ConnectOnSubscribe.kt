/*
 * A Single that connects to the TV at device.address, obtained from repository.getDeviceToConnect.
 * It records the TV as connectingDevice and, once it is connected, as connectedDevice before
 * repository.setUpServices runs. A target that is already connected succeeds at once. Otherwise
 * every listener on it is replaced by the repository-wide localConnectListener plus a one-off
 * listener that settles the Single, and connect() is called last. A connection failure is also
 * sent to the Flutter side through flutterApi.notifyConnectionError.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.error.ConnectFailedException
import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * Connects a Garralia TV through its Cast entry at the same address. Emits true once it is
 * connected and its services are set up, and errors when the connection fails.
 */
class ConnectOnSubscribe(private val repository: GarraliaRepository, private val device: Device) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        val connectableDevice = repository.getDeviceToConnect(device.address)
        // Set before any check, so it names the target even if the connect later fails.
        repository.connectingDevice = connectableDevice

        // A TV at another address is dropped, its listeners first.
        repository.connectedDevice?.let { connected ->
            if (connected.ipAddress != device.address) {
                // Listeners are removed before disconnecting, so this intended disconnect does not
                // reach localConnectListener and get reported on deviceEmitter as a lost TV.
                connected.listeners.forEach { connected.removeListener(it) }
                connected.disconnect()
            }
        }

        // No listener is touched on this path, so listeners from earlier calls stay attached.
        if (connectableDevice.isConnected) {
            repository.connectedDevice = connectableDevice
            repository.setUpServices(connectableDevice)
            emitter.onSuccess(true)
            return
        }

        // Clearing first means repeated connects leave one localConnectListener and one settling
        // listener, rather than one more pair per call.
        connectableDevice.listeners.forEach { connectableDevice.removeListener(it) }
        connectableDevice.addListener(repository.localConnectListener)
        connectableDevice.addListener(object : ConnectableDeviceListener {
            override fun onDeviceReady(device: ConnectableDevice?) {
                Log.d("GarraliaRepository", "connect onDeviceReady: $device")
                // Assigned even when device is null, which clears connectedDevice before the
                // Single fails.
                repository.connectedDevice = device
                if (device == null) {
                    emitter.onError(ConnectFailedException())
                } else {
                    repository.setUpServices(device)
                    emitter.onSuccess(true)
                }
            }

            override fun onDeviceDisconnected(device: ConnectableDevice?) {
                Log.i("GarraliaRepository", "onDeviceDisconnected: $device")
                // A disconnect can arrive after the Single has settled, and by then the emitter is
                // disposed. The check keeps that late error from reaching RxJava's global handler.
                if (!emitter.isDisposed) {
                    emitter.onError(DeviceDisconnectedException())
                }
            }

            override fun onPairingRequired(device: ConnectableDevice?, service: DeviceService?, pairingType: DeviceService.PairingType?) {
                Log.i("GarraliaRepository", "onPairingRequired: $device pairingType: $pairingType")
            }

            override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {
                Log.i("GarraliaRepository", "onCapabilityUpdated")
            }

            override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
                Log.e("GarraliaRepository", "onConnectionFailed: ${error?.message}")
                // The category is fixed. cause stays unset for a null error, and the device fields
                // stay unset for a null device.
                val connectionError = Community.ConnectionError()
                connectionError.category = "connect_device_fail"
                error?.let { connectionError.cause = it.message }
                device?.let {
                    connectionError.device = it.toDTODevice().toCommunityDevice()
                    connectionError.serviceType = it.getServiceClass()
                }
                // With no flutterApi, nothing is sent, but the Single still fails.
                repository.flutterApi?.notifyConnectionError(connectionError, PostCommandListenerErrorReply)
                emitter.onError(ConnectFailedException())
            }
        })
        Log.d("GarraliaRepository", "start connect: $connectableDevice")
        // Called only after both listeners are attached, so a ready or failure callback raised
        // during connect() is not missed.
        connectableDevice.connect()
    }
}
