/*
 * Connects Connect SDK discovery to an Observable of Device. Every device found is kept in
 * repository.listDevice, special or not. Only those that checkSpecialDevice accepts are emitted,
 * each converted by repository.deviceConverter. subscribe attaches the listener to the
 * DiscoveryManager singleton and then starts discovery. Disposing only removes the listener.
 */
package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.service.Device
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Keeps every device found in listDevice, where connect looks for the Cast entry of a Garralia TV,
 * and passes on the Garralia DIAL entries.
 */
class DiscoverOnSubscribe(private val repository: GarraliaRepository) : ObservableOnSubscribe<Device> {
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        val listener = object : DiscoveryManagerListener {
            override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("GarraliaRepository", "onDeviceAdded: $device")
                device?.let {
                    // Stored before the check, so devices that are never emitted can still be
                    // reached through listDevice.
                    repository.listDevice.add(it)
                    if (repository.checkSpecialDevice(it)) {
                        emitter.onNext(repository.deviceConverter(it))
                    }
                }
            }

            // Updates are only logged. Neither listDevice nor subscribers see them.
            override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("GarraliaRepository", "onDeviceUpdated: $device")
            }

            override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
                Log.i("GarraliaRepository", "onDeviceRemoved: $device")
                // Removal affects listDevice only. No event reaches subscribers.
                device?.let { repository.listDevice.remove(it) }
            }

            override fun onDiscoveryFailed(manager: DiscoveryManager?, error: ServiceCommandError?) {
                Log.e("GarraliaRepository", "onDiscoveryFailed: ${error?.message}")
                error?.let {
                    // Errors after disposal are dropped so they do not reach RxJava's global
                    // handler. A null error is ignored.
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            }
        }
        // The listener and cancellable are in place before start(), so no early callback is
        // missed.
        DiscoveryManager.getInstance().addListener(listener)
        emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
        DiscoveryManager.getInstance().start()
    }
}
