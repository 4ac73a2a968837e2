/*
 * Finds TV and streaming devices through the Connect SDK DiscoveryManager and turns the recognised
 * ones into Device values emitted on an RxJava Observable. initContext prepares the manager, and
 * creates an ADB crypto config if none can be read. discover then registers device services once,
 * attaches a listener and starts discovery on the main looper. Valid devices are kept in the
 * caller's listDevice: discover clears it, and the listener adds to it and removes from it.
 * stopDiscover halts the shared manager but does not end any stream.
 */
package co.garrebex.fluttv.service.all

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.firetv.AdbUtils
import co.garrebex.fluttv.service.deviceType
import co.garrebex.fluttv.service.getPort
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.isValid
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

/**
 * listDevice belongs to the caller and is changed both by discover and by the discovery callbacks;
 * the class keeps no copy of it.
 */
class AllRepository(  private val listDevice: MutableList<ConnectableDevice>) {

    /**
     * Null until the first registerDeviceService call and overwritten on every call. It works only
     * as the flag that decides whether services get registered.
     */
    private var currentDeviceType: DeviceType? = null
    /**
     * Limits initContext to one run per instance.
     */
    private var wasInitialized = false


    /**
     * Check device exists
     */
    private fun checkExistDevice(device: ConnectableDevice): Boolean {
        // Returns true only for DIAL devices whose manufacturer contains "garralia" or "google", and
        // those are not added to the list. A DIAL device with no manufacturer, or a Samsung DIAL
        // device, is skipped. Anything else is added and the result is false.
        if (device.getServiceClass() == "DIALService") {
            if (device.manufacturer == null) {
                return false
            } else if (device.manufacturer.lowercase().contains("garralia")) {
                return true
            } else if (device.manufacturer.lowercase().contains("google")) {
                return true
            }
        }

        // Reached for DIAL devices only when neither Garralia nor Google matched.
        if (device.getServiceClass() == "DIALService") {
            if (device.manufacturer == null) {
                return false
            } else if (device.manufacturer.lowercase().contains("samsung")) {
                return false
            }
        }
        listDevice.add(device)
        return false
    }

    /**
     * Register device service
     */
    private fun registerDeviceService(
        deviceType: DeviceType?, servicesMap: Map<String, String>
    ) {
        // Services are only registered on the first discovery, on the main thread
        if (currentDeviceType == null) {
            // Registration is posted to the main looper. discover posts start() to the same looper
            // afterwards, and the FIFO queue keeps that order.
            Handler(Looper.getMainLooper()).post {
                // An empty map falls back to the Roku service over the SSDP provider.
                if (servicesMap.isEmpty()) {
                    DiscoveryManager.getInstance()
                        .registerDeviceService(
                            Class.forName("com.connectsdk.service.RokuService") as Class<DeviceService>,
                            Class.forName("com.connectsdk.discovery.provider.SSDPDiscoveryProvider") as Class<DiscoveryProvider>
                        )
                    return@post
                }
                // Keys are simple class names under com.connectsdk.service and values simple class
                // names under com.connectsdk.discovery.provider. For example, "DIALService" to
                // "SSDPDiscoveryProvider" registers com.connectsdk.service.DIALService with
                // com.connectsdk.discovery.provider.SSDPDiscoveryProvider. A name that does not
                // resolve makes Class.forName throw inside this runnable on the main thread.
                for ((service, provider) in servicesMap.entries) {
                    DiscoveryManager.getInstance()
                        .registerDeviceService(
                            Class.forName("com.connectsdk.service.${service}") as Class<DeviceService>,
                            Class.forName("com.connectsdk.discovery.provider.${provider}") as Class<DiscoveryProvider>
                        )
                }

            }
        }
        // Set synchronously, before the posted registration has run. A second discover call
        // therefore skips registration even if the first post is still queued. A later call with
        // another type or map never registers its services.
        currentDeviceType = deviceType
    }

    /**
     * Discover
     * @param deviceType: DeviceType
     * @param servicesMap: Map<String, String>
     */
    fun discover(deviceType: DeviceType, servicesMap: Map<String, String>): Observable<Device> {
        // Cleared when discover is called, not when the returned Observable is subscribed.
        listDevice.clear()
        // This block runs once per subscription. Each subscriber repeats the registration check,
        // attaches its own listener and queues another start().
        return Observable.create { emitter ->
            registerDeviceService(deviceType, servicesMap)
            // Each subscription adds its own listener to the shared DiscoveryManager, and removes
            // it when the subscription is disposed.
            val listener = object : DiscoveryManagerListener {
                override fun onDeviceAdded(manager: DiscoveryManager?, device: ConnectableDevice?) {
                    Log.i("AllRepository", "onDeviceAdded: ${device?.toString()}")
                    device?.let {
                        // Every valid device is stored in listDevice, including those the when
                        // below does not emit, such as a Samsung DIAL entry.
                        if (device.isValid()) {
                            listDevice.add(device)
                            when (device.deviceType) {
                                DeviceType.FIRETV -> {
                                    // Fire TV entries always carry port "8060" instead of a port
                                    // read from the device.
                                    emitter.onNext(
                                        Device(
                                            device.id,
                                            device.friendlyName,
                                            DeviceType.FIRETV,
                                            device.ipAddress,
                                            "8060",
                                            device.manufacturer ?: "",
                                            device.getServiceClass(),
                                            device.modelNumber ?: "",
                                            device.modelName ?: "",
                                            device.toJSONObject()
                                        )
                                    )
                                }

                                DeviceType.CHROMECAST -> {
                                    emitter.onNext(device.toDTODevice())
                                }

                                DeviceType.ROKU -> {
                                    emitter.onNext(device.toDTODevice())
                                }

                                else -> {
                                    // Other types are classified only by manufacturer, checked in
                                    // order: LG unless the type is DLNA, then Garralia for DIAL,
                                    // then Samsung for anything but DIAL. A null manufacturer
                                    // emits nothing. For example, "Samsung Electronics" with type
                                    // DIAL matches none of the three, so nothing is emitted.
                                    if (device.manufacturer != null) {
                                        if (device.manufacturer.uppercase().contains("LG")
                                            && device.deviceType != DeviceType.DLNA
                                        ) {
                                            emitter.onNext(
                                                Device(
                                                    device.id,
                                                    device.friendlyName,
                                                    DeviceType.LG,
                                                    device.ipAddress,
                                                    "8060",
                                                    device.modelNumber ?: "",
                                                    device.modelName ?: "",
                                                    device.toJSONObject()
                                                )
                                            )
                                        } else if (device.manufacturer.uppercase()
                                                .contains("GARRALIA")
                                            && device.deviceType == DeviceType.DIAL
                                        ) {
                                            // Only DIAL entries become Garralia, with the port taken
                                            // from the device.
                                            emitter.onNext(
                                                Device(
                                                    device.id,
                                                    device.friendlyName,
                                                    DeviceType.GARRALIA,
                                                    device.ipAddress,
                                                    device.getPort(),
                                                    device.manufacturer ?: "",
                                                    device.getServiceClass(),
                                                    device.modelNumber ?: "",
                                                    device.modelName ?: "",
                                                    device.toJSONObject()
                                                )
                                            )
                                        } else if (device.deviceType != DeviceType.DIAL) {
                                            // Non-DIAL devices whose manufacturer is neither LG
                                            // nor Garralia end here. Only names containing samsung
                                            // are emitted, with port "8002", empty strings and an
                                            // empty JSONObject instead of the device's details.
                                            if (device.manufacturer.lowercase()
                                                    .contains("samsung")
                                            ) {
                                                emitter.onNext(
                                                    Device(
                                                        device.id,
                                                        device.friendlyName,
                                                        DeviceType.SAMSUNG,
                                                        device.ipAddress,
                                                        "8002",
                                                        "",
                                                        "",
                                                        JSONObject()
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Updates are only logged, so a device already emitted is not re-emitted with new
                // details.
                override fun onDeviceUpdated(manager: DiscoveryManager?, device: ConnectableDevice?) {
                    Log.i("AllRepository", "onDeviceUpdated: ${device?.toString()}")
                }

                override fun onDeviceRemoved(manager: DiscoveryManager?, device: ConnectableDevice?) {
                    Log.i("AllRepository", "onDeviceRemoved: ${device?.toString()}")
                    // Removal only updates listDevice; subscribers get no signal that a device has
                    // gone.
                    device?.let { listDevice.remove(device) }
                }

                override fun onDiscoveryFailed(
                    manager: DiscoveryManager?, error: ServiceCommandError?
                ) {
                    Log.e("AllRepository", "onDiscoveryFailed: ${error?.message}")

                    // A null error is only logged. onError ends this subscription, which also runs
                    // the cancellable below and detaches the listener. The isDisposed check keeps
                    // the error away from a subscriber that has already left.
                    error?.let {
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }
                }
            }
            DiscoveryManager.getInstance().addListener(listener)
            // Runs on dispose, error or completion. Without it, listeners of finished
            // subscriptions would keep adding to listDevice and calling a dead emitter.
            emitter.setCancellable { DiscoveryManager.getInstance().removeListener(listener) }
            // Posted behind the service registration, so the providers it registers are started.
            Handler(Looper.getMainLooper()).post { DiscoveryManager.getInstance().start() }
        }
    }

    /**
     * Needs to run before discover, which reaches the manager through
     * DiscoveryManager.getInstance().
     */
    fun initContext(context: Context) {
        if(wasInitialized) {
            return
        }
        // When no config can be read, a new one is written on a separate thread. This call returns
        // before the write finishes, and nothing here waits for it.
        if (AdbUtils.readCryptoConfig(context.filesDir) == null) {
            Thread {
                AdbUtils.writeNewCryptoConfig(context.filesDir)
            }.start()
        }
        // The application context is passed so the manager holds no reference to a shorter-lived
        // context such as an Activity.
        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    fun stopDiscover() {
        // Stops the shared manager for every subscriber at once. Listeners stay attached and the
        // Observables stay open until disposed, so a later discover call starts the same manager
        // again with them still in place.
        DiscoveryManager.getInstance().stop()
    }

}
