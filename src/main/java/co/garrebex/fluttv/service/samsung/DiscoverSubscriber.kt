package co.garrebex.fluttv.service.samsung

import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType

import com.connectsdk.discovery.DiscoveryManager

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class DiscoverSubscriber(
    val repository: SamsungRepository,
    private val deviceType: DeviceType,
    private val servicesMap: Map<String, String>,
) : ObservableOnSubscribe<Device> {

    /**
     * Registration comes before start(). Each subscription adds its own listener to the shared
     * DiscoveryManager instance, and removes it when the subscription is disposed.
     */
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        repository.registerDeviceService(deviceType, servicesMap)
        val listener = DiscoverDeviceListener(this, emitter)
        DiscoveryManager.getInstance().addListener(listener)
        emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
        DiscoveryManager.getInstance().start()
    }
}
