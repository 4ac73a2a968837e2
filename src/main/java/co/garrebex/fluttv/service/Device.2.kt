package co.garrebex.fluttv.service

import com.connectsdk.device.ConnectableDevice

fun ConnectableDevice.equalWith(another: Device) : Boolean {
    // Devices match on IP, first positive port and type only, ignoring ID and name. Two devices
    // with no port are equal if IP and type agree.
    return this.ipAddress == another.address && this.getPort() == another.port && this.deviceType == another.deviceType
}

fun ConnectableDevice.equalWith(another: ConnectableDevice) : Boolean {
    return this.ipAddress == another.ipAddress && this.getPort() == another.getPort() && this.deviceType == another.deviceType
}

val ConnectableDevice.deviceType : DeviceType
    get() {
        // Any service ID not listed, WebOS among them, maps to NONE.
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
    // Returns the first service port above zero, or "" when none has one.
    this.services.forEach {
        if (it != null && it.serviceDescription != null && it.serviceDescription.port > 0) {
            return it.serviceDescription.port.toString()
        }
    }
    return ""
}

fun ConnectableDevice.getServiceClass() : String {
    this.services.forEach {
        // Takes the first service with a non-empty "class" and otherwise returns "Unknown".
        if (it != null && it.toJSONObject().getString("class").isNotEmpty()) {
            return it.toJSONObject().getString("class")
        }
    }
    return "Unknown"
}

fun ConnectableDevice.isValid() : Boolean {
    var isValid = true
    if (this.services.isNullOrEmpty() || this.getServiceClass().isEmpty()) {
        isValid = false
    }
    return isValid
}

// Only devices of supported service classes (or known manufacturers behind DIAL / WebOS) are published
fun ConnectableDevice.shouldPublicDevice() : Boolean {
    if (this.getServiceClass().isEmpty()) {
        return false
    }
    if (getServiceClass() == "RokuService" || getServiceClass() == "CastService" || getServiceClass() == "FireTVService") {
        return true
    }
    // Manufacturer checks are case-insensitive substring matches, so any name containing "lg"
    // qualifies.
    if (getServiceClass() == "DIALService" && this.manufacturer != null && this.manufacturer.lowercase().contains("garralia")) {
        return true
    }
    if (getServiceClass() == "DIALService" && this.manufacturer != null && this.manufacturer.lowercase().contains("google")) {
        return true
    }
    if (getServiceClass() == "WebOSTVService" && this.manufacturer != null && this.manufacturer.lowercase().contains("lg")) {
        return true
    }
    return false
}

fun ConnectableDevice.toDTODevice() : Device {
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
