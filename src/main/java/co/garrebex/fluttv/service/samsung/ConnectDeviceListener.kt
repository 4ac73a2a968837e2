/*
 * Settles the Single started by ConnectSubscriber according to Connect SDK's device callbacks. A
 * ready device is stored as repository.connectedDevice, its services are set up, and the Single
 * succeeds with true. A connection failure is reported to Flutter as a ConnectionError and fails
 * the Single with ConnectFailedException. The disconnect, pairing and capability callbacks only
 * log or do nothing, so they never settle the Single.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.error.ConnectFailedException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.SingleEmitter

class ConnectDeviceListener(
    private val subscriber: ConnectSubscriber,
    private val emitter: SingleEmitter<Boolean>,
    private val connectableDevice: ConnectableDevice
) : ConnectableDeviceListener {
    override fun onDeviceReady(device: ConnectableDevice?) {
        Log.d("SamsungRepository", "connect onDeviceReady: $device")
        // connectedDevice is assigned even when device is null; in that case the Single fails and
        // services are not set up.
        subscriber.repository.connectedDevice = device
        device?.let {
            subscriber.repository.setUpServices(it)
            emitter.onSuccess(true)
        } ?: emitter.onError(ConnectFailedException())
    }

    override fun onDeviceDisconnected(device: ConnectableDevice?) {
        Log.i("SamsungRepository", "onDeviceDisconnected: $device")
    }

    override fun onPairingRequired(
        device: ConnectableDevice?,
        service: DeviceService?,
        pairingType: DeviceService.PairingType?
    ) {
    }

    override fun onCapabilityUpdated(
        device: ConnectableDevice?,
        added: MutableList<String>?,
        removed: MutableList<String>?
    ) {
        Log.i("SamsungRepository", "onCapabilityUpdated")
    }

    override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
        Log.e("SamsungRepository", "onConnectionFailed: ${error?.message}")
        // The category is fixed to connect_device_fail, while cause, device and serviceType are
        // filled in only when the error or the device is non-null.
        val connectionError = Community.ConnectionError()
        connectionError.category = "connect_device_fail"
        error?.let { connectionError.cause = it.message }
        device?.let {
            connectionError.device = it.toDTODevice().toCommunityDevice()
            connectionError.serviceType = it.getServiceClass()
        }
        // If flutterApi is null, Flutter is not told, but the Single still fails below.
        subscriber.repository.flutterApi?.notifyConnectionError(connectionError) {
            Log.i("SamsungRepository", "received reply notifyConnectionError")
        }
        emitter.onError(ConnectFailedException())
    }
}
