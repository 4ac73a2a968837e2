/*
 * Runs ConnectSDK discovery as an Observable of Device. It registers the requested device
 * services, attaches a listener to the shared DiscoveryManager and starts it. LG devices are
 * remembered in repository.listDevice and emitted, while other publishable devices are emitted
 * only when an LG device is already known at the same IP. Removed devices leave listDevice, a
 * discovery failure errors the stream, and disposing removes the listener.
 */
package co.garrebex.fluttv.service.lg

import android.util.Log

import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.shouldPublishDevice

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class DiscoverOnSubscribe(private val repository: LGRepository, private val deviceType: DeviceType, private val servicesMap: Map<String, String>): ObservableOnSubscribe<Device> {
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        repository.registerDeviceService(deviceType, servicesMap)
        val listener = object : DiscoveryManagerListener {
            override fun onDeviceAdded(manager: DiscoveryManager?, connectableDevice: ConnectableDevice?) {
                Log.i("LGRepository", "onDeviceAdded: $connectableDevice")
                connectableDevice?.let { device ->
                    if (repository.isLGDevice(device)) {
                        repository.listDevice.add(device)
                        emitter.onNext(repository.deviceConverter(device))
                    } else if (device.shouldPublishDevice()) {
                        // Publish only when the first known device at this address is an LG one
                        val knownDevice = repository.listDevice.firstOrNull { it.ipAddress == device.ipAddress }
                        // If the first entry at that IP is not LG, publishing is blocked, even
                        // when a later entry at the same IP is LG.
                        if (knownDevice != null && repository.isLGDevice(knownDevice)) {
                            emitter.onNext(repository.deviceConverter(device))
                        }
                    }
                }
            }

            override fun onDeviceUpdated(manager: DiscoveryManager?, connectableDevice: ConnectableDevice?) {
                // Updates are only logged, and neither listDevice nor subscribers are changed.
                Log.i("LGRepository", "onDeviceUpdated: $connectableDevice")
            }

            override fun onDeviceRemoved(manager: DiscoveryManager?, connectableDevice: ConnectableDevice?) {
                Log.i("LGRepository", "onDeviceRemoved: $connectableDevice")
                connectableDevice?.let { device ->
                    repository.listDevice.remove(device)
                }
            }

            override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
                Log.e("LGRepository", "onDiscoveryFailed: ${error?.message}")
                // A null error is ignored, and a disposed emitter is skipped so nothing is
                // signalled after cancellation.
                error?.let {
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }
            }
        }
        DiscoveryManager.getInstance().addListener(listener)
        // Disposal only detaches this listener, and the manager started below is not stopped here.
        emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
        DiscoveryManager.getInstance().start()
    }
}
