/*
 * Turns Connect SDK discovery into an Observable of Device. subscribe registers one listener on
 * the shared DiscoveryManager singleton and then starts discovery. Added devices that pass both
 * checks are stored and emitted, removed devices leave repository.listDevice, and a discovery
 * error ends the stream. Disposal only removes the listener and does not call stop.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.shouldPublishDevice
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Passes on each device of a supported service except Samsung's DIAL entries, and keeps it in
 * listDevice for connecting.
 */
class DiscoverSubscribe(private val repository: ChromeCastRepository) : ObservableOnSubscribe<Device> {
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        val listener = object : DiscoveryManagerListener {
            override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("ChromeCastRepository", "onDeviceAdded: $device")
                // Both checks must pass before anything is stored. checkSpecialDevice runs first,
                // so shouldPublishDevice is skipped for devices it matches.
                if (device != null && !repository.checkSpecialDevice(device) && device.shouldPublishDevice()) {
                    repository.listDevice.add(device)
                    emitter.onNext(device.toDTODevice())
                }
            }

            // Updates are only logged. A changed device is neither emitted again nor replaced in
            // listDevice.
            override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("ChromeCastRepository", "onDeviceUpdated: $device")
            }

            override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("ChromeCastRepository", "onDeviceRemoved: $device")
                // Removal touches only listDevice, so subscribers get no event for a lost device.
                // A device not in the list changes nothing.
                device?.let { repository.listDevice.remove(it) }
            }

            override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
                Log.e("ChromeCastRepository", "onDiscoveryFailed: ${error?.message}")
                error?.let {
                    // An error after disposal would go to RxJava's global error handler, so it is
                    // dropped here. A null error is ignored and leaves the stream open.
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            }
        }
        // The listener is attached before start(), so callbacks raised by starting are not missed,
        // and the cancellable always has a listener to remove.
        DiscoveryManager.getInstance().addListener(listener)
        emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
        DiscoveryManager.getInstance().start()
    }
}
