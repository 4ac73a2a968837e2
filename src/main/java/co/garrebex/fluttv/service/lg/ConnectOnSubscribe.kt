/*
 * Connects to a webOS TV as a Single that succeeds with true once the device is ready. It takes a
 * discovered device that matches the address and WebOSTVService, or rebuilds one from the stored
 * JSON. It disconnects any other previously connected TV and returns at once if the chosen device
 * is already connected. Otherwise it sets PIN-code pairing, records the device as
 * connectingDevice, and replaces its listeners with the repository's shared connect listener plus
 * one bound to this emitter. It then calls connect(), and readiness, disconnects, pairing requests
 * and failures arrive through that listener.
 */
package co.garrebex.fluttv.service.lg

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

class ConnectOnSubscribe(private val repository: LGRepository, private val device: Device): SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        Log.d("LGRepository", "connect listDevice: ${repository.listDevice}")
        // This starting value is always replaced: either no match exists and the device is
        // rebuilt, or the loop finds at least one match.
        var connectableDevice = ConnectableDevice()
        // With no matching discovered device, the device is rebuilt from its marshalled JSON.
        // Both marshalled and its "services" key must be present, or this throws.
        if (repository.listDevice.none { it.ipAddress == device.address && it.getServiceClass() == "WebOSTVService" }) {
            connectableDevice = ConnectableDevice(device.marshalled)
            connectableDevice.addService(DeviceService.getService(device.marshalled.getJSONObject("services")))
            Log.d("LGRepository", "connectableDevice: $connectableDevice")
        } else {
            // The last entry matching both the address and WebOSTVService wins.
            for (candidate in repository.listDevice) {
                if (candidate.ipAddress == device.address && candidate.getServiceClass() == "WebOSTVService") {
                    Log.d("LGRepository", "device found: $candidate\nisConnected = ${candidate.isConnected}")
                    connectableDevice = candidate
                }
            }

        }
        // Drop the previously connected TV when switching to another address
        if (repository.connectedDevice != null && repository.connectedDevice!!.ipAddress != device.address) {
            // Listeners are detached before disconnect(), so the old device's callbacks, such as
            // an earlier subscription's emitter, are not driven by it.
            for (listener in repository.connectedDevice!!.listeners) {
                repository.connectedDevice?.removeListener(listener)
            }
            repository.connectedDevice!!.disconnect()
        }
        // An already connected device skips pairing and listener setup, and its services are set
        // up straight away.
        if (connectableDevice.isConnected) {
            repository.connectedDevice = connectableDevice
            repository.setUpServices(connectableDevice)
            emitter.onSuccess(true)
            return
        }
        // PIN_CODE is the only pairing type that onPairingRequired below forwards to Flutter.
        connectableDevice.setPairingType(DeviceService.PairingType.PIN_CODE)

        // connectingDevice holds the device while connect() is pending, and connectedDevice is
        // only set once onDeviceReady fires.
        repository.connectingDevice = connectableDevice
        connectableDevice.apply {
            // Listeners from earlier attempts are dropped, so only the shared localConnectListener
            // and this subscription's listener remain.
            listeners.forEach { removeListener(it) }
            addListener(repository.localConnectListener)
            addListener(object : ConnectableDeviceListener {
                override fun onDeviceReady(device: ConnectableDevice?) {
                    Log.d("LGRepository", "connect onDeviceReady: $device")
                    // connectedDevice is assigned before the null check, so a null device also
                    // clears it.
                    repository.connectedDevice = device
                    if (null == device) {
                        emitter.onError(ConnectFailedException())
                        return
                    }
                    repository.setUpServices(device)
                    emitter.onSuccess(true)
                }

                override fun onDeviceDisconnected(device: ConnectableDevice?) {
                    Log.i("LGRepository", "onDeviceDisconnected: $device")
                    // A disconnect after the Single has finished or been cancelled is only logged.
                    if (emitter.isDisposed) {
                        return
                    }
                    Log.i("LGRepository", "notify onDeviceDisconnected: $device")
                    emitter.onError(DeviceDisconnectedException())
                }

                override fun onPairingRequired(device: ConnectableDevice?, service: DeviceService?, type: DeviceService.PairingType?) {
                    Log.i("LGRepository", "onPairingRequired: $device, pairingType: $type, flutterApi not null: ${repository.flutterApi != null}")
                    // Other pairing types are only logged, and Flutter is told about the PIN
                    // request with a successful ApiResult.
                    if (type == DeviceService.PairingType.PIN_CODE) {
                        val apiResult = Community.ApiResult()
                        apiResult.isSuccess = true
                        repository.flutterApi?.notifyPairRequire(apiResult) {
                            Log.i("LGRepository", "notifyPairRequire")
                        }
                    }
                }

                override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {
                    Log.i("LGRepository", "onCapabilityUpdated")
                }

                // The failure goes to Flutter as a connect_device_fail ConnectionError, and the
                // emitter is not signalled here, so the Single stays pending unless another
                // callback ends it.
                override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
                    Log.e("LGRepository", "onConnectionFailed: ${error?.message}")
                    val connectionError = Community.ConnectionError()
                    connectionError.category = "connect_device_fail"
                    error?.apply {
                        connectionError.cause = message
                    }
                    device?.apply {
                        connectionError.device = this.toDTODevice().toCommunityDevice()
                        connectionError.serviceType = this.getServiceClass()
                    }
                    repository.flutterApi?.notifyConnectionError(connectionError) {
                        Log.i("LGRepository", "received reply notifyConnectionError")
                    }
                }

            })
            // connect() is called last, after both listeners are attached.
            connect()
        }
        Log.d("LGRepository", "start connect: $connectableDevice")
    }
}
