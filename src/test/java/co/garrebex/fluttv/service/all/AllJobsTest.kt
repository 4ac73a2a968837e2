/*
 * Runs discovery with filter type all through the support Fluttv harness, over the simulated
 * TvNetwork loaded from example/tvs.json. The harness calls the plugin's methods and records what
 * the plugin sends back. The test checks the name, type and port of each report, and that a second
 * discovery adds exactly one more report per TV. It also checks that connecting one device reaches
 * the matching simulated TV.
 */
package co.garrebex.fluttv.service.all

import co.garrebex.fluttv.plugins.Community
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import support.Fluttv
import support.Fluttv.received
import tvnetwork.TvNetwork

@RunWith(RobolectricTestRunner::class)
class AllJobsTest {
    @After
    fun tearDown() {
        // Resets TvNetwork after each test by loading null, and each test loads its own file
        // first.
        TvNetwork.load(null)
    }

    @Test
    fun discoverAllReportsEachTvWithItsBrandAndConnectingOneReachesItsBrand() {
        TvNetwork.load("example/tvs.json")
        val dart = Fluttv(RuntimeEnvironment.getApplication())
        // Maps each service class to the discovery provider that finds it. The filter's services
        // map is typed with Any keys and values.
        val services = hashMapOf<Any, Any>("RokuService" to "SSDPDiscoveryProvider", "CastService" to "CastDiscoveryProvider",
            "DIALService" to "SSDPDiscoveryProvider", "DLNAService" to "SSDPDiscoveryProvider",
            "WebOSTVService" to "SSDPDiscoveryProvider", "FireTVService" to "FireTVDiscoveryProvider")
        dart.call("discover", Community.DeviceFilter().apply { type = "all"; this.services = services })

        val found = dart.await("notifyDeviceFound", 9).map { it as Community.Device }
        // One friendly name appears under two types and ports, so the eight reports are eight
        // distinct strings, and the size check below confirms that none repeats.
        assertEquals(setOf("Living Room Roku roku 8060", "Bedroom Roku roku 8060", "Office Chromecast chromecast 8008",
            "LG webOS TV lg 8060", "Garralia TV garralia 56789", "Garralia TV chromecast 8009", "Samsung Q60 samsung 8002",
            "Fire TV Stick firetv 8060"), found.map { "${it.friendlyName} ${it.type} ${it.port}" }.toSet())
        assertEquals(8, found.size)
        // Discovering again reports each TV once more, not once for each discovery so far.
        dart.call("discover", Community.DeviceFilter().apply { type = "all"; this.services = services })
        dart.await("notifyDeviceFound", 16)
        // After 16 reports arrive, the short sleep and idling the main looper let any late reports
        // land, so the exact count of 16 shows that no extra reports came.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(16, dart.sent("notifyDeviceFound").size)

        dart.call("connect", found.first { it.friendlyName == "Living Room Roku" })
        dart.await("notifyDeviceConnected", 1)
        // The connect is confirmed on the simulated TV itself, looked up by address and
        // RokuService, and not only by the notification.
        assertTrue(received(TvNetwork.get().find("127.0.0.2", "RokuService"), "connect"))
    }
}
