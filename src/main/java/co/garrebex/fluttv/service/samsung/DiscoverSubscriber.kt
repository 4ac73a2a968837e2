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
     * Registration comes before start(). Each subscription adds one more listener to the shared
     * DiscoveryManager instance and removes none.
     */
    override fun subscribe(emitter: ObservableEmitter<Device>) {
        repository.registerDeviceService(deviceType, servicesMap)
        DiscoveryManager.getInstance().addListener(DiscoverDeviceListener(this, emitter))
        DiscoveryManager.getInstance().start()
    }
}
