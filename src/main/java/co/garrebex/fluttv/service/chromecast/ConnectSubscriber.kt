/*
 * Implements a RxJava Single that connects to a cast device and emits `true` once the device is
 * usable. It first resolves the target: a match from the repository's discovered `listDevice`, or
 * a device rebuilt from its marshalled form. Any other device that is currently connected is
 * disconnected. An already connected target succeeds at once. Otherwise the target's listeners are
 * replaced and `connect()` is started, and the listener callbacks end the Single.
 * `connectedDevice` is shared with the repository, and `setUpServices` runs on every successful
 * path.
 */
package co.garrebex.fluttv.service.chromecast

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

class ConnectSubscriber(private val repository: ChromeCastRepository, private val device: Device): SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        Log.d("ChromeCastRepository", "connect listDevice: ${repository.listDevice}")

        // This empty instance is only a starting value; both branches below overwrite it.
        var cacheDevice = ConnectableDevice()
        if (repository.listDevice.none { it.equalWith(device) }) {
            // With no matching discovered device, the device is rebuilt from its marshalled form.
            cacheDevice = ConnectableDevice(device.marshalled)
            Log.d("ChromeCastRepository", "connectableDevice: $cacheDevice")
        } else {
            // the last matching device in the list wins
            for (it in repository.listDevice) {
                if (it.equalWith(device)) {
                    Log.d(
                        "ChromeCastRepository",
                        "device found: $it\nisConnected = ${it.isConnected}"
                    )
                    cacheDevice = it
                }
            }
        }

        // Disconnection happens only when a different device is connected; the same device is kept
        // and can take the fast path below. Its listeners are removed before `disconnect()`, so
        // callbacks from that disconnect do not reach them.
        if (repository.connectedDevice != null && !repository.connectedDevice!!.equalWith(device)
        ) {
            repository.connectedDevice!!.listeners.forEach {
                repository.connectedDevice?.removeListener(it)
            }
            repository.connectedDevice!!.disconnect()
        }

        // An already connected device skips the listener swap and `connect()`. `setUpServices`
        // runs and success is emitted synchronously inside `subscribe`.
        if (cacheDevice.isConnected) {
            repository.connectedDevice = cacheDevice
            repository.setUpServices(cacheDevice)
            emitter.onSuccess(true)
            return
        }

        // All earlier listeners are cleared, so only the two added here receive this attempt's
        // events.
        cacheDevice.listeners.forEach {
            cacheDevice.removeListener(it)
        }
        cacheDevice.addListener(repository.localConnectListener)
        cacheDevice.addListener(object : ConnectableDeviceListener {
            // `connectedDevice` is assigned even when the callback passes null, and in that case
            // the Single fails with `ConnectFailedException`.
            override fun onDeviceReady(device: ConnectableDevice?) {
                Log.d("ChromeCastRepository", "connect onDeviceReady: $device")
                repository.connectedDevice = device
                if (device == null) {
                    emitter.onError(ConnectFailedException())
                } else {
                    repository.setUpServices(device)
                    emitter.onSuccess(true)
                }
            }

            override fun onDeviceDisconnected(device: ConnectableDevice?) {
                Log.i("ChromeCastRepository", "onDeviceDisconnected: ${device.toString()}")
                // After the Single has succeeded or failed its emitter is disposed. A disconnect
                // that arrives later is therefore only logged, not emitted as an error.
                if (!emitter.isDisposed) {
                    Log.i("ChromeCastRepository", "notify onDeviceDisconnected: ${device?.toString() ?: null}")
                    emitter.onError(DeviceDisconnectedException())
                }
            }

            override fun onPairingRequired(
                device: ConnectableDevice?,
                service: DeviceService?,
                pairingType: DeviceService.PairingType?
            ) {
                Log.i("ChromeCastRepository", "onPairingRequired: ${device.toString()} pairingType: $pairingType")
                // This code never completes pairing; a pairing request ends the attempt as a
                // `PairingRequiredException`.
                emitter.onError(PairingRequiredException())
            }

            override fun onCapabilityUpdated(
                device: ConnectableDevice?,
                added: List<String?>?,
                removed: List<String?>?
            ) {
                Log.i("ChromeCastRepository", "onCapabilityUpdated")
            }

            override fun onConnectionFailed(
                device: ConnectableDevice?,
                error: ServiceCommandError?
            ) {
                Log.e("ChromeCastRepository", "onConnectionFailed: ${error?.message}")
                // The report always has category "connect_device_fail". For example, a null error
                // with a non-null device yields no cause but includes the device and its service
                // class.
                val data = Community.ConnectionError().also {
                    it.category = "connect_device_fail"
                    if (error != null) {
                        it.cause = error.message
                    }
                    device?.let { d ->
                        it.device = d.toDTODevice().toCommunityDevice()
                        it.serviceType = d.getServiceClass()
                    }
                }
                // Flutter is notified before the Single errors, and only when `flutterApi` is set.
                // The Single fails either way.
                repository.flutterApi?.notifyConnectionError(data) {
                    Log.i("ChromeCastRepository", "received reply notifyConnectionError")
                }
                emitter.onError(ConnectFailedException())
            }
        })
        Log.d("ChromeCastRepository", "start connect: $cacheDevice")
        // `connect()` runs last, after both listeners are attached, so the ready or failure
        // callback it triggers is delivered.
        cacheDevice.connect()
    }
}
