/*
 * Drives the Garralia flow end to end through the Fluttv harness, which plays the Dart side. Each
 * test calls a channel method by name, then awaits or inspects the notifications the plugin sends
 * back. Before each test a simulated TV network is loaded from the example list, and it is reset
 * afterwards. The commands are sent to the Garralia DIAL device, but connect, disconnect, keys,
 * volume, seek and media are checked on the Cast entry at the same address. The helpers run
 * discover before connect. The last test skips the channel and drives GarraliaRepository's HTTP
 * key command directly against a local server.
 */
package co.garrebex.fluttv.service.garralia

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Device
import com.connectsdk.device.ConnectableDevice
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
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
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The Garralia jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class GarraliaJobsTest {
    private lateinit var dart: Fluttv
    /**
     * This is a getter, not a stored value, so each access looks the Cast entry up again in the
     * network loaded by setUp for the running test.
     */
    private val cast get() = TvNetwork.get().find("127.0.0.6", "CastService")
    /**
     * This is the Dart-side description handed to connect and disconnect. It names the DIAL
     * service and port 56789, yet the assertions expect the TV traffic on the Cast entry.
     */
    private val device = Community.Device().apply {
        id = "garralia-1"; friendlyName = "Garralia TV"; type = "garralia"; ipAddress = "127.0.0.6"; port = "56789"
        service = "DIALService"; marshalled = "{}"
    }

    @Before
    fun setUp() {
        // Reloads the shared network for every test, so TVs that joined, left or changed state in
        // one test are not seen by the next.
        TvNetwork.load("example/tvs.json")
        dart = Fluttv(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // Loads null to reset the shared network between tests; setUp loads the file again.
        TvNetwork.load(null)
    }

    /**
     * Asks for garralia devices with both a DIAL and a Cast discovery provider, then returns the
     * payload of the single notifyDeviceFound it waits for.
     */
    private fun discover(): List<Any> {
        dart.call("discover", Community.DeviceFilter().apply {
            type = "garralia"
            services = hashMapOf<Any, Any>("DIALService" to "SSDPDiscoveryProvider", "CastService" to "CastDiscoveryProvider")
        })
        return dart.await("notifyDeviceFound", 1)
    }

    /**
     * Shared start for the command tests: discover, connect, then wait for one
     * notifyDeviceConnected so later calls reach a connected TV.
     */
    private fun connect() {
        discover()
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 1)
    }

    /**
     * Sends one playMedia request for an mp4 file. Its outcome comes later through
     * notifyMediaLoading rather than through the call's return value.
     */
    private fun playMovie() = dart.call("playMedia", Community.PlayMediaRequest().apply {
        url = "http://127.0.0.1/movie.mp4"; mimeType = "video/mp4"; title = "Movie"; description = ""; icon = ""
        loop = false; inPlaylist = true
    })

    @Test
    fun discoverReportsGarraliaDialEntriesAndConnectGoesThroughTheCastEntry() {
        // Each found device is flattened to "id type port" so one list comparison checks all three
        // fields; the expected one is the DIAL entry on 56789.
        assertEquals(listOf("garralia-1 garralia 56789"), discover().map { (it as Community.Device).let { d -> "${d.id} ${d.type} ${d.port}" } })
        dart.call("connect", device)
        assertEquals("garralia-1", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
        // connect is reported to Dart under the Garralia id, but the TV that records it is the
        // Cast entry.
        assertTrue(received(cast, "connect"))

        dart.call("disconnect", device)
        assertEquals("garralia-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        assertTrue(received(cast, "disconnect"))
    }

    @Test
    fun keysTextVolumeAndSeekReachTheTv() {
        connect()
        // VolumeMute is sent twice to check toggling: the expectations below pair the two presses
        // with "mute true" and then "mute false".
        for (key in listOf("VolumeUp", "VolumeDown", "VolumeMute", "VolumeMute", "play", "pause", "left")) {
            dart.call("postCommand", Community.Command().apply { command = key })
        }
        dart.call("sendText", Community.SendTextRequest().apply { text = "film" })
        dart.call("setVolume", Community.VolumeRequest().apply { volume = 0.8 })
        dart.call("seek", Community.SeekingInfo().apply { position = 2000 })
        // Each string is what the simulated TV records for one call above, in the same order; for
        // example, setVolume with 0.8 becomes "volume 0.8".
        for (what in listOf("volume up", "volume down", "mute true", "mute false", "play", "pause", "text film", "volume 0.8", "seek 2000")) {
            assertTrue(what, received(cast, what))
        }
        // The "left" key is sent above, but it must not arrive as a key press on the Cast entry.
        assertTrue(cast.received.none { it == "key LEFT" })
    }

    @Test
    fun playMediaReportsPlayStateAndPositionsAndCloseMediaEndsIt() {
        connect()
        playMovie()
        // isCompleted true marks a successful load; the test without a connection expects false in
        // the same report.
        assertEquals(true, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
        // Play-state and position reports follow the load, so each check is wrapped in until
        // rather than read once.
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).position!! > 0 } })
        // With the movie playing, play_pause is expected to reach the TV as a pause.
        dart.call("postCommand", Community.Command().apply { command = "play_pause" })
        assertTrue(received(cast, "pause"))

        dart.call("closeMedia", null)
        assertTrue(received(cast, "close media"))
        // After closeMedia the Cast entry holds no media.
        assertEquals(null, cast.media)
    }

    @Test
    fun playWithoutAConnectionFails() {
        // Only discovery is done, with no connect, yet playMedia must still answer through
        // notifyMediaLoading, this time with isCompleted false.
        discover()
        playMovie()
        assertEquals(false, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
    }

    @Test
    fun sendCommandPutsTheKeyListToTheConfiguredAddress() {
        // Capacity one fits the single request this test expects; poll below waits up to 5 seconds
        // for it.
        val bodies = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system pick a free port, which is read back from server.address.port to
        // build the property.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/key_command") { exchange ->
            bodies.add(exchange.requestMethod + " " + exchange.requestBody.readBytes().decodeToString())
            // A length of -1 sends the 200 headers with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // The repository's request reaches this local server through this property. It is cleared
        // in finally so no later test sees the override.
        System.setProperty("garralia.keyCommandUrl", "http://127.0.0.1:${server.address.port}/key_command")
        try {
            // GarraliaRepository needs an emitter. Creating an Observable and subscribing with no
            // handlers captures one synchronously.
            lateinit var emitter: ObservableEmitter<Pair<Device, Throwable?>>
            Observable.create<Pair<Device, Throwable?>> { emitter = it }.subscribe()
            GarraliaRepository(emitter, mutableListOf<ConnectableDevice>()).sendCommand("TV", "VOLUME_UP", "KEYPRESS")
            // The body lists the three arguments in order as separate single-key objects: CODESET,
            // CODE, then ACTION.
            assertEquals("""PUT {"KEYLIST":[{"CODESET":"TV"},{"CODE":"VOLUME_UP"},{"ACTION":"KEYPRESS"}]}""", bodies.poll(5, TimeUnit.SECONDS))
        } finally {
            System.clearProperty("garralia.keyCommandUrl")
            server.stop(0)
        }
    }
}
