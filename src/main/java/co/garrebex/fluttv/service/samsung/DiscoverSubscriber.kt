package co.garrebex.fluttv.service.samsung

import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType

import com.connectsdk.discovery.DiscoveryManager

import j.c.l.b.d_2
import j.c.l.b.e_2

class DiscoverSubscriber(
    val repository: SamsungRepository,
    private val deviceType: DeviceType,
    private val servicesMap: Map<String, String>,
) : e_2<Device> {

    /**
     * Registration comes before start(). Each subscription adds one more listener to the shared
     * DiscoveryManager instance and removes none.
     */
    override fun subscribe(emitter: d_2<Device>) {
        repository.registerDeviceService(deviceType, servicesMap)
        DiscoveryManager.getInstance().addListener(DiscoverDeviceListener(this, emitter))
        DiscoveryManager.getInstance().start()
    }
}
