package co.garrebex.fluttv.service

import co.garrebex.fluttv.plugins.Community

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
        // This overload always leaves manufacturer and service empty.
        this.manufacturer = ""
        this.service = ""
        this.modelNumber = modelNumber
        this.modelName = modelName
        this.marshalled = marshalled
    }

    constructor(communityDevice: Community.Device) {
        this.id = communityDevice.id
        this.name = communityDevice.friendlyName
        // An unmatched type string becomes NONE. toCommunityDevice then writes NONE's type back,
        // so the original string is lost.
        this.deviceType = DeviceType.values().find { it.type == communityDevice.type } ?: DeviceType.NONE
        this.address = communityDevice.ipAddress
        // Nullable fields of Community.Device are stored as "". They are never null here.
        this.manufacturer = communityDevice.manufacturer ?: ""
        this.service =  communityDevice.service
        this.port =  communityDevice.port
        this.modelNumber =  communityDevice.modelNumber ?: ""
        this.modelName =  communityDevice.modelName ?: ""
        // JSONObject(String) throws JSONException if marshalled is not valid JSON text.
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
        // Always false. Callers that know the connection state must set it afterwards.
        isConnected = false
        marshalled = this@Device.marshalled.toString()
    }

    /**
     * Leaves out manufacturer and service.
     */
    override fun toString(): String {
        return "Device(id='$id', name='$name', deviceType=$deviceType, address='$address', port='$port', " +
                "modelNumber='$modelNumber', modelName='$modelName', marshalled=$marshalled)"
    }
}
