/*
 * Turns Connect SDK discovery callbacks into Device items on the discovery Observable and keeps
 * repository.listDevice in step. Samsung devices are stored and emitted as DeviceType.SAMSUNG on
 * port 8002. Other devices are emitted as DeviceType.NONE on port 8060, carrying their
 * manufacturer, service class, model and JSON. Removed devices are dropped from listDevice, and a
 * non-null discovery failure ends the Observable unless it is already disposed.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.deviceType
import co.garrebex.fluttv.service.getServiceClass

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.ObservableEmitter

import org.json.JSONObject

import java.util.Locale

class DiscoverDeviceListener(
    private val subscriber: DiscoverSubscriber,
    private val emitter: ObservableEmitter<Device>
) : DiscoveryManagerListener {
    override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
        Log.i("SamsungRepository", "onDeviceAdded: $device")
        device?.let {
            // A null manufacturer counts as not Samsung, and a DIAL device takes this branch even
            // from a Samsung maker. For example, manufacturer "Samsung Electronics" with a
            // non-DIAL type skips to the SAMSUNG branch below.
            if (it.deviceType == DeviceType.DIAL || it.manufacturer?.lowercase(Locale.ROOT)
                    ?.contains("samsung") != true
            ) {
                // When checkExistDevice returns false, the device is emitted but never added to
                // listDevice. DLNAService and DIALService devices are not emitted at all.
                if (!subscriber.repository.checkExistDevice(it)) {
                    if (it.getServiceClass() != "DLNAService"
                        && it.getServiceClass() != "DIALService"
                    ) {
                        emitter.onNext(
                            Device(
                                it.id,
                                it.friendlyName,
                                DeviceType.NONE,
                                it.ipAddress,
                                "8060",
                                it.manufacturer ?: "",
                                it.getServiceClass(),
                                it.modelNumber ?: "",
                                it.modelName ?: "",
                                it.toJSONObject()
                            )
                        )
                    }
                    return
                }
                // When checkExistDevice returns true, the device is added to listDevice and
                // emitted whatever its service class, DLNA and DIAL included.
                subscriber.repository.listDevice.add(it)
                val port = "8060"
                emitter.onNext(
                    Device(
                        it.id,
                        it.friendlyName,
                        DeviceType.NONE,
                        it.ipAddress,
                        port,
                        it.manufacturer ?: "",
                        it.getServiceClass(),
                        it.modelNumber ?: "",
                        it.modelName ?: "",
                        it.toJSONObject()
                    )
                )
                return
            }
            // In this branch the device is always stored. Its Device leaves manufacturer and
            // service class empty and carries an empty JSONObject.
            subscriber.repository.listDevice.add(it)
            emitter.onNext(
                Device(
                    it.id,
                    it.friendlyName,
                    DeviceType.SAMSUNG,
                    it.ipAddress,
                    "8002",
                    "",
                    "",
                    JSONObject()
                )
            )
        }
    }

    override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?,) {
        Log.i("SamsungRepository", "onDeviceUpdated: $device")
    }

    override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?,) {
        Log.i("SamsungRepository", "onDeviceRemoved: $device")
        device?.let {
            // Nothing is emitted for a removal; only listDevice changes.
            subscriber.repository.listDevice.remove(it)
        }
    }

    override fun onDiscoveryFailed(
        manager: DiscoveryManager?,
        error: ServiceCommandError?,
    ) {
        Log.e("SamsungRepository", "onDiscoveryFailed: ${error?.message}")
        error?.let {
            // The error is forwarded only while emitter.isDisposed is false; a null error is only logged.
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }

}
