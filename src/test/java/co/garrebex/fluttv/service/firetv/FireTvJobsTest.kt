/*
 * Exercises DIALService entries of the simulated TvNetwork through the plugin with filter type
 * firetv, using the Fluttv harness. Connecting makes an ADB link, and the app's key files appear
 * in filesDir over time, so connect waits for adbkey.pub before calling the plugin. Keys, text,
 * app launches and media calls are then checked against what the stick entry received, either as
 * adb shell commands or as media-control messages. A refusing TV and a connect from the marshalled
 * form without discovery cover the other two paths.
 */
package co.garrebex.fluttv.service.firetv

import co.garrebex.fluttv.plugins.Community
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Fluttv
import support.Fluttv.received
import support.Fluttv.until
import tvnetwork.TvNetwork
import java.io.File

/** The Fire TV jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class FireTvJobsTest {
    private lateinit var dart: Fluttv
    /**
     * This is a getter, so each read finds the entry in the network loaded for the current test.
     */
    private val stick get() = TvNetwork.get().find("127.0.0.8", "DIALService")

    @Before
    fun setUp() {
        TvNetwork.load("example/tvs.json")
        dart = Fluttv(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        TvNetwork.load(null)
    }

    private fun fireTv(id: String, name: String, address: String) = Community.Device().apply {
        // Every entry built here uses port 8060 and DIALService, matching what discovery reports
        // for these devices.
        this.id = id; friendlyName = name; type = "firetv"; ipAddress = address; port = "8060"; service = "DIALService"; marshalled = "{}"
    }

    private fun discover(): List<Any> {
        // Only the DIALService provider is given, and the helper waits for three reports.
        dart.call("discover", Community.DeviceFilter().apply { type = "firetv"; services = hashMapOf<Any, Any>("DIALService" to "SSDPDiscoveryProvider") })
        return dart.await("notifyDeviceFound", 3)
    }

    /** Connects the Fire TV Stick once the app's ADB key pair is there. */
    private fun connect(): Community.Device {
        discover()
        until { File(RuntimeEnvironment.getApplication().filesDir, "adbkey.pub").exists() }
        val device = fireTv("firetv-1", "Fire TV Stick", "127.0.0.8")
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 1)
        return device
    }

    private fun command(key: String) = dart.call("postCommand", Community.Command().apply { command = key })

    @Test
    fun discoverReportsDialEntriesOfTheListedMakersOnPort8060() {
        // Exactly three DIAL entries are reported, all on port 8060, even where the all-types
        // discovery shows another port for the same TV.
        assertEquals(listOf("Garralia TV 8060", "Samsung Q60 8060", "Fire TV Stick 8060"),
            discover().map { (it as Community.Device).let { d -> "${d.friendlyName} ${d.port}" } })
    }

    @Test
    fun connectMakesTheAdbLinkAndARefusingTvReportsAConnectionError() {
        val device = connect()
        assertEquals("firetv-1", (dart.sent("notifyDeviceConnected")[0] as Community.Device).id)
        // The ADB link is confirmed by the shell open that the stick recorded.
        assertTrue(received(stick, "adb open shell:"))

        dart.call("disconnect", device)
        assertEquals("firetv-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        assertTrue(received(stick, "adb close"))

        // The other DIAL entry refuses the ADB link, so connect ends in notifyConnectionError with
        // category connect_device_fail rather than a connected report.
        dart.call("connect", fireTv("garralia-1", "Garralia TV", "127.0.0.6"))
        assertEquals("connect_device_fail", (dart.await("notifyConnectionError", 1)[0] as Community.ConnectionError).category)
    }

    @Test
    fun listAppReportsTheThirdPartyPackagesUnderDataApp() {
        connect()
        dart.call("listApp", null)
        // Each app's name is the last segment of its package id. For example, an id ending in .tv
        // gives the name tv.
        assertEquals(listOf("com.netflix.ninja ninja", "com.google.android.youtube.tv tv"),
            dart.await("notifyAppFound", 2).map { (it as Community.TVApp).let { app -> "${app.id} ${app.name}" } })
    }

    @Test
    fun keysTextAndAppsGoOverTheAdbShell() {
        connect()
        command("left")
        command("back")
        command("key_menu")
        // The text is single-quoted for the shell, so the apostrophe becomes '\'' as the check
        // below expects.
        dart.call("sendText", Community.SendTextRequest().apply { text = "it's late" })
        dart.call("openApp", Community.TVApp().apply { id = "com.netflix.ninja"; name = "ninja"; iconURL = "" })
        // Each call runs on an io thread of its own: the app is open before it is closed.
        assertTrue(received(stick, "adb shell monkey -p 'com.netflix.ninja' -c android.intent.category.LAUNCHER 1"))
        dart.call("closeMedia", null)
        // Keys become Android key event codes: left is 21, back is 4 and key_menu is 82.
        // closeMedia force-stops the app opened just before.
        for (what in listOf("input keyevent 21", "input keyevent 4", "input keyevent 82", "input text 'it'\\''s late'",
                "monkey -p 'com.netflix.ninja' -c android.intent.category.LAUNCHER 1", "am force-stop 'com.netflix.ninja'")) {
            assertTrue(what, received(stick, "adb shell $what"))
        }
    }

    @Test
    fun mediaGoesThroughTheTvsMediaControlWithPlayStateAndPositions() {
        connect()
        dart.call("playMedia", Community.PlayMediaRequest().apply {
            url = "http://127.0.0.1/movie.mp4"; mimeType = "video/mp4"; title = "Movie"; description = ""; icon = ""
            loop = false; inPlaylist = true
        })
        // Media goes through the TV's media control, not the adb shell, and reports a total of
        // 60000 ms.
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).totalMilliSeconds == 60000L } })
        dart.call("seek", Community.SeekingInfo().apply { position = 500 })
        command("play_pause")
        // seek and play_pause reach the media control as seek 500 and pause.
        assertTrue(received(stick, "seek 500"))
        assertTrue(received(stick, "pause"))
        dart.call("closeMedia", null)
        assertTrue(received(stick, "close media"))
    }

    @Test
    fun withoutDiscoveryDisconnectEndsAndConnectMakesTheAdbLinkToTheAddressOfTheMarshalledForm() {
        val device = fireTv("firetv-1", "Fire TV Stick", "127.0.0.8").apply {
            // The marshalled form carries the address, manufacturer and a DIAL port of 60000. The
            // ADB link still goes to the stick at that address.
            marshalled = """{"id":"firetv-1","friendlyName":"Fire TV Stick","ipAddress":"127.0.0.8","manufacturer":"Amazon","services":{"class":"DIALService","address":"127.0.0.8","port":60000}}"""
        }
        // With no discovery and no connection, disconnect still reports the device as
        // disconnected.
        dart.call("disconnect", device)
        assertEquals("firetv-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        // The key file is awaited before connect, as in the connect helper, because the ADB link
        // needs it.
        until { File(RuntimeEnvironment.getApplication().filesDir, "adbkey.pub").exists() }
        dart.call("connect", device)
        assertEquals("firetv-1", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
        assertTrue(received(stick, "adb open shell:"))
    }
}
