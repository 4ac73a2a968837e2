/*
 * Checks the conversions around Device: from a Community.Device and back, and from a
 * ConnectableDevice built over a tvnetwork Tv described in JSON. It also checks the rule
 * shouldPublishDevice applies to each pair of service class and manufacturer. connectable fixes
 * id, name, model, address and port, and varies only the service class and manufacturer.
 */
package co.garrebex.fluttv.service

import co.garrebex.fluttv.plugins.Community
import com.connectsdk.device.ConnectableDevice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tvnetwork.Tv

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private fun connectable(service: String, manufacturer: String?) = ConnectableDevice(Tv(JSONObject()
        .put("id", "tv-1").put("name", "TV").put("service", service).put("manufacturer", manufacturer)
        .put("modelName", "M").put("modelNumber", "1").put("address", "127.0.0.9").put("port", 8060)))

    @Test
    fun communityDevicesConvertBothWays() {
        val community = Community.Device().apply {
            id = "tv-1"; friendlyName = "TV"; type = "lg"; ipAddress = "127.0.0.9"; port = "3000"
            service = "WebOSTVService"; marshalled = """{"a":1}"""
        }
        val device = Device(community)
        // The type string lg maps to DeviceType.LG. The community record sets no manufacturer, so
        // the Device reports an empty one.
        assertEquals(DeviceType.LG, device.deviceType)
        assertEquals("", device.manufacturer)

        val back = device.toCommunityDevice()
        // Fields the record never set, such as manufacturer, model name and model number, come
        // back as empty strings, and isConnected comes back false. marshalled passes through
        // unchanged.
        assertEquals(listOf("tv-1", "TV", "lg", "127.0.0.9", "3000", "", "WebOSTVService", "", "", false, """{"a":1}"""),
            listOf(back.id, back.friendlyName, back.type, back.ipAddress, back.port, back.manufacturer, back.service,
                back.modelName, back.modelNumber, back.isConnected, back.marshalled))
        // A type string with no DeviceType mapping comes back as an empty type.
        assertEquals("", Device(community.apply { type = "tivo" }).toCommunityDevice().type)
    }

    @Test
    fun discoveredDevicesGiveTheirTypePortAndServiceClass() {
        val device = connectable("RokuService", null).toDTODevice()
        // The integer port 8060 becomes the string "8060", and a null manufacturer becomes an
        // empty string.
        assertEquals(listOf<Any>("tv-1", "TV", DeviceType.ROKU, "127.0.0.9", "8060", "", "RokuService", "1", "M"),
            listOf(device.id, device.name, device.deviceType, device.address, device.port, device.manufacturer,
                device.service, device.modelNumber, device.modelName))
        // The type follows the service class even when a manufacturer is given: WebOSTVService
        // gives NONE and DIALService gives DIAL.
        assertEquals(DeviceType.NONE, connectable("WebOSTVService", "LG").deviceType)
        assertEquals(DeviceType.DIAL, connectable("DIALService", "LG").deviceType)
    }

    @Test
    fun onlySupportedServicesAndKnownMakersBehindDialOrWebOsArePublished() {
        // Each key pairs a service class with a manufacturer, and the value says whether the
        // device is published. The listed RokuService, CastService and FireTVService entries
        // publish. DIALService and WebOSTVService publish only for some makers, and DLNAService
        // does not publish. A DIALService entry with no manufacturer is not published.
        val published = mapOf(
            ("RokuService" to "Roku") to true, ("CastService" to null) to true, ("FireTVService" to "Amazon") to true,
            ("DIALService" to "Garralia") to true, ("DIALService" to "Google Inc.") to true, ("DIALService" to "Sony") to false,
            ("DIALService" to null) to false, ("WebOSTVService" to "LG Electronics") to true, ("WebOSTVService" to "Sony") to false,
            ("DLNAService" to "LG") to false
        )
        // The pair's text is the assertion message, so a failure names the service and maker
        // involved.
        published.forEach { (key, expected) ->
            assertEquals(key.toString(), expected, connectable(key.first, key.second).shouldPublishDevice())
        }
    }
}
