/*
 * Models a TV as a Device and converts it to and from the plug-in's Community.Device and Connect
 * SDK's ConnectableDevice. Extension functions on ConnectableDevice do the work. They take the
 * type from the service id, the port from the first service with a positive port, and the service
 * class from the first service whose JSON has a non-empty "class". toDTODevice combines these
 * values. shouldPublishDevice decides which devices are exposed, and the equalWith pair matches
 * devices by address, port and type.
 */
package co.garrebex.fluttv.service

import co.garrebex.fluttv.plugins.Community

import com.connectsdk.device.ConnectableDevice

import org.json.JSONObject

class Device {
    var id: String = ""
    var name: String = ""
    var deviceType: DeviceType = DeviceType.NONE
    var address: String = ""
    var port: String = ""
    var manufacturer: String = ""
    var service: String = ""
    var modelNumber: String = ""
    var modelName: String = ""
    /**
     * Holds the device's JSON form; it is sent to Community.Device as a string and parsed back in
     * the Community constructor.
     */
    var marshalled: JSONObject = JSONObject()

    constructor(
        id: String,
        name: String,
        deviceType: DeviceType,
        address: String,
        port: String,
        manufacturer: String,
        service: String,
        modelNumber: String,
        modelName: String,
        marshalled: JSONObject
    ) {
        this.id = id
        this.name = name
        this.deviceType = deviceType
        this.address = address
        this.port = port
        this.manufacturer = manufacturer
        this.service = service
        this.modelNumber = modelNumber
        this.modelName = modelName
        this.marshalled = marshalled
    }

    /**
     * Leaves manufacturer and service empty.
     */
    constructor(
        id: String,
        name: String,
        deviceType: DeviceType,
        address: String,
        port: String,
        modelNumber: String,
        modelName: String,
        marshalled: JSONObject
    ) {
        this.id = id
        this.name = name
        this.deviceType = deviceType
        this.address = address
        this.port = port
        this.manufacturer = ""
        this.service = ""
        this.modelNumber = modelNumber
        this.modelName = modelName
        this.marshalled = marshalled
    }

    constructor(communityDevice: Community.Device) {
        this.id = communityDevice.id
        this.name = communityDevice.friendlyName
        // A type string that matches no DeviceType falls back to NONE rather than failing.
        this.deviceType = DeviceType.values().find { it.type == communityDevice.type } ?: DeviceType.NONE
        this.address = communityDevice.ipAddress
        this.manufacturer = communityDevice.manufacturer ?: ""
        this.service =  communityDevice.service
        this.port =  communityDevice.port
        this.modelNumber =  communityDevice.modelNumber ?: ""
        this.modelName =  communityDevice.modelName ?: ""
        // JSONObject(String) throws JSONException if marshalled is not valid JSON.
        this.marshalled = JSONObject(communityDevice.marshalled)
    }

    fun toCommunityDevice() = Community.Device().apply {
        id = this@Device.id
        friendlyName = this@Device.name
        type = deviceType.type
        ipAddress = this@Device.address
        port = this@Device.port
        manufacturer = this@Device.manufacturer
        service = this@Device.service
        modelName = this@Device.modelName
        modelNumber = this@Device.modelNumber
        // isConnected is always sent as false, whatever the device's state.
        isConnected = false
        marshalled = this@Device.marshalled.toString()
    }

    /**
     * Omits manufacturer and service.
     */
    override fun toString(): String {
        return "Device(id='$id', name='$name', deviceType=$deviceType, address='$address', port='$port', " +
                "modelNumber='$modelNumber', modelName='$modelName', marshalled=$marshalled)"
    }
}

fun ConnectableDevice.equalWith(another: Device) : Boolean {
    // Ports are compared as strings, so two devices with no positive port both give "" and match
    // on that field.
    return this.ipAddress == another.address && this.getPort() == another.port && this.deviceType == another.deviceType
}

fun ConnectableDevice.equalWith(another: ConnectableDevice) : Boolean {
    return this.ipAddress == another.ipAddress && this.getPort() == another.getPort() && this.deviceType == another.deviceType
}

val ConnectableDevice.deviceType : DeviceType
    get() {
        // Maps serviceId to DeviceType, for example "Roku" to ROKU; any unlisted id becomes NONE.
        return when(this.serviceId){
            "DIAL" -> DeviceType.DIAL
            "DLNA" -> DeviceType.DLNA
            "Roku" -> DeviceType.ROKU
            "Chromecast" -> DeviceType.CHROMECAST
            "FireTV" -> DeviceType.FIRETV
            else -> DeviceType.NONE
        }
    }

fun ConnectableDevice.getPort() : String {
    // Takes the first service with a positive port: services with ports 0 and then 8060 give
    // "8060". Returns "" when there is none.
    this.services.forEach {
        if (it != null && it.serviceDescription != null && it.serviceDescription.port > 0) {
            return it.serviceDescription.port.toString()
        }
    }
    return ""
}

fun ConnectableDevice.getServiceClass() : String {
    this.services.forEach {
        // getString throws JSONException if a service's JSON has no "class" key. When no service
        // names a class, the result is "Unknown".
        if (it != null && it.toJSONObject().getString("class").isNotEmpty()) {
            return it.toJSONObject().getString("class")
        }
    }
    return "Unknown"
}

fun ConnectableDevice.isValid() : Boolean {
    var isValid = true
    // A device with null or no services is invalid.
    if (this.services.isNullOrEmpty() || this.getServiceClass().isEmpty()) {
        isValid = false
    }
    return isValid
}

// Only devices of supported service classes (or known manufacturers behind DIAL / WebOS) are published
fun ConnectableDevice.shouldPublishDevice() : Boolean {
    if (this.getServiceClass().isEmpty()) {
        return false
    }
    // Roku, Cast and FireTV service classes are published whatever the manufacturer.
    if (getServiceClass() == "RokuService" || getServiceClass() == "CastService" || getServiceClass() == "FireTVService") {
        return true
    }
    // DIAL devices are published only if the lowercased manufacturer contains a listed name; for
    // example, "Google Inc." becomes "google inc." and matches.
    if (getServiceClass() == "DIALService" && this.manufacturer != null && this.manufacturer.lowercase().contains("garralia")) {
        return true
    }
    if (getServiceClass() == "DIALService" && this.manufacturer != null && this.manufacturer.lowercase().contains("google")) {
        return true
    }
    // WebOS devices need "lg" in the lowercased manufacturer. Any other case, including a null
    // manufacturer, is not published.
    if (getServiceClass() == "WebOSTVService" && this.manufacturer != null && this.manufacturer.lowercase().contains("lg")) {
        return true
    }
    return false
}

fun ConnectableDevice.toDTODevice() : Device {
    // A null manufacturer, model number or model name becomes an empty string. The service field
    // gets the derived service class.
    return Device(
        this.id,
        this.friendlyName,
        this.deviceType,
        this.ipAddress,
        this.getPort(),
        this.manufacturer ?: "",
        this.getServiceClass(),
        this.modelNumber ?: "",
        this.modelName ?: "",
        this.toJSONObject()
    )
}
