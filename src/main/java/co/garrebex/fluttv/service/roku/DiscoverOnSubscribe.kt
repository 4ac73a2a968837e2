/*
 * Turns Connect SDK discovery into an Observable of Devices. On subscribe, it registers the given
 * device services, adds a listener to the shared DiscoveryManager and starts discovery. Added
 * devices are published after filtering, removed ones leave the repository's listDevice, and a
 * discovery failure errors the stream. Disposal removes only this listener; discovery itself is
 * not stopped.
 */
package co.garrebex.fluttv.service.roku

import android.util.Log
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.shouldPublishDevice
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class DiscoverOnSubscribe(
    private val repository: RokuRepository,
    private val deviceType: DeviceType,
    private val services: Map<String, String>
) : ObservableOnSubscribe<Device> {
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        // Services are registered before the listener is added and discovery starts.
        repository.registerDeviceService(deviceType, services)
        val listener = object : DiscoveryManagerListener {
            override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("RokuRepository", "onDeviceAdded: $device")
                // Special DIAL devices are skipped; the others join listDevice, and those of a
                // supported service are passed on.
                if (device != null && !repository.checkSpecialDevice(device) && device.shouldPublishDevice()) {
                    emitter.onNext(device.toDTODevice())
                }
            }

            override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("RokuRepository", "onDeviceUpdated: $device")
            }

            override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("RokuRepository", "onDeviceRemoved: $device")
                // Removal only updates listDevice; subscribers get no event for a lost device.
                device?.let { repository.listDevice.remove(it) }
            }

            override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
                Log.e("RokuRepository", "onDiscoveryFailed: ${error?.message}")
                // A null error is only logged and leaves the stream open.
                error?.let {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            }
        }
        DiscoveryManager.getInstance().addListener(listener)
        emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
        // Started after the listener and its cancel action are in place.
        DiscoveryManager.getInstance().start()
    }
}
