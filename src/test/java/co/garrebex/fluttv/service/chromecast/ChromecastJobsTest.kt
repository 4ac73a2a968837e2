/*
 * Exercises the cast jobs end to end against the simulated TvNetwork from example/tvs.json, using
 * the Fluttv harness to call plugin methods and collect what the plugin sends back. Most tests
 * discover cast devices, connect the office device through connectOffice, and then check both what
 * that simulated TV received and which notifications came back. office is looked up again on each
 * read. cast builds the Community.Device record for a CastService entry, so connect and disconnect
 * calls can name a device without a discovery result.
 */
package co.garrebex.fluttv.service.chromecast

import co.garrebex.fluttv.plugins.Community
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Fluttv
import support.Fluttv.received
import support.Fluttv.until
import tvnetwork.Tv
import tvnetwork.TvNetwork

/** The Chromecast jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class ChromecastJobsTest {
    private lateinit var dart: Fluttv
    /**
     * This is a getter, not a stored value, so each read finds the TV in whatever network is
     * currently loaded.
     */
    private val office get() = TvNetwork.get().find("127.0.0.4", "CastService")

    @Before
    fun setUp() {
        TvNetwork.load("example/tvs.json")
        // Each test builds its own harness after the network is loaded.
        dart = Fluttv(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        TvNetwork.load(null)
    }

    private fun cast(id: String, name: String, address: String, port: String) = Community.Device().apply {
        this.id = id
        friendlyName = name
        type = "chromecast"
        ipAddress = address
        this.port = port
        service = "CastService"
        // The marshalled form is empty here. One test overrides it with an ipAddress to connect a
        // device that joined after discovery stopped.
        marshalled = "{}"
    }

    /**
     * With an empty services map, the chromecast filter alone chooses what is found. The helper
     * waits for two notifyDeviceFound reports and returns their friendly names in arrival order.
     */
    private fun discover(services: Map<Any, Any> = HashMap()): List<String> {
        dart.call("discover", Community.DeviceFilter().apply { type = "chromecast"; this.services = services })
        return dart.await("notifyDeviceFound", 2).map { (it as Community.Device).friendlyName }
    }

    /**
     * Discovers first, then connects the entry on port 8008, and returns only once one
     * notifyDeviceConnected has arrived. The tests can therefore send commands to a connected
     * device right away.
     */
    private fun connectOffice(): Community.Device {
        discover()
        val device = cast("cast-1", "Office Chromecast", "127.0.0.4", "8008")
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 1)
        return device
    }

    /**
     * The request has loop false and inPlaylist true. The play test relies on the media reaching
     * its end by itself, with no further calls.
     */
    private fun playMovie() = dart.call("playMedia", Community.PlayMediaRequest().apply {
        url = "http://127.0.0.1/movie.mp4"; mimeType = "video/mp4"; title = "Movie"; description = ""; icon = ""
        loop = false; inPlaylist = true
    })

    /**
     * Sends a key name through postCommand. The key test below shows how each name is translated
     * for the device.
     */
    private fun command(key: String) = dart.call("postCommand", Community.Command().apply { command = key })

    @Test
    fun discoverFindsCastServicesByDefaultOrTheServicesGiven() {
        // By default two cast entries are found, in this order.
        assertEquals(listOf("Office Chromecast", "Garralia TV"), discover())

        val lg = Fluttv(RuntimeEnvironment.getApplication())
        // A second harness with an explicit services map finds only the one WebOSTVService entry,
        // although the filter type still says chromecast, so the given services decide what is
        // found.
        lg.call("discover", Community.DeviceFilter().apply { type = "chromecast"; services = hashMapOf<Any, Any>("WebOSTVService" to "SSDPDiscoveryProvider") })
        assertEquals(listOf("LG webOS TV"), lg.await("notifyDeviceFound", 1).map { (it as Community.Device).friendlyName })
    }

    @Test
    fun connectReportsVolumeReusesTheConnectionAndDropsAnotherDevice() {
        val device = connectOffice()
        // The connect is followed by a volume report of 0.5 taken from the device.
        assertEquals(0.5, (dart.await("notifyVolumeState", 1)[0] as Community.VolumeInfo).volume!!, 0.001)
        // Connecting the same device again still notifies a second time, but the TV records only
        // one connect, so the open connection is reused.
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 2)
        assertEquals(1, office.received.count { it == "connect" })

        // Connecting another cast device makes the office TV record a disconnect, so only one cast
        // connection is kept at a time.
        dart.call("connect", cast("garralia-1-cast", "Garralia TV", "127.0.0.6", "8009"))
        dart.await("notifyDeviceConnected", 3)
        assertTrue(received(office, "disconnect"))

        dart.call("disconnect", cast("garralia-1-cast", "Garralia TV", "127.0.0.6", "8009"))
        assertEquals("garralia-1-cast", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        // Reports accumulate, so this second disconnect's device is at index 1.
        dart.call("disconnect", device)
        assertEquals("cast-1", (dart.await("notifyDeviceDisconnected", 2)[1] as Community.Device).id)
    }

    @Test
    fun withoutAConnectionPlayFailsAndKeysAreLoggedAndACastFoundLaterConnectsFromItsMarshalledForm() {
        discover()
        playMovie()
        // Without a connection, playMedia reports loading as not completed instead of failing
        // silently.
        assertEquals(false, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
        // Sending Info without a connection is expected to leave uncaught with an empty list,
        // given the ChromeCastRepository and sendHTTP: strings.
        assertEquals(listOf<Throwable>(), Fluttv.uncaught({ command("Info") }, "ChromeCastRepository", "sendHTTP:"))

        dart.call("stopDiscover", null)
        // The TV joins only after discovery stopped, so connect must find it through the ipAddress
        // in the marshalled form.
        TvNetwork.get().join(Tv(JSONObject("""{"id":"cast-2","name":"Den Chromecast","service":"CastService","address":"127.0.0.10","port":8008}""")))
        dart.call("connect", cast("cast-2", "Den Chromecast", "127.0.0.10", "8008").apply { marshalled = """{"ipAddress":"127.0.0.10"}""" })
        assertEquals("cast-2", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
    }

    @Test
    fun keysTextVolumeAndSeekReachTheDevice() {
        connectOffice()
        command("up")
        command("stop")
        command("seek_forward")
        command("Info")
        dart.call("keyHold", Community.Command().apply { command = "ok" })
        dart.call("keyRelease", Community.Command().apply { command = "ok" })
        dart.call("sendText", Community.SendTextRequest().apply { text = "cats" })
        dart.call("setVolume", Community.VolumeRequest().apply { volume = 0.3 })
        dart.call("seek", Community.SeekingInfo().apply { position = 1000 })
        // Key names are translated: up becomes key UP, seek_forward becomes fast forward, Info is
        // sent as an HTTP keypress, and the hold and release of ok become keydown and keyup of
        // Select.
        for (what in listOf("key UP", "stop", "fast forward", "http POST /keypress/Info", "http POST /keydown/Select",
                "http POST /keyup/Select", "text cats", "volume 0.3", "seek 1000")) {
            assertTrue(what, received(office, what))
        }
        // The TV keeps its volume as a float, hence the float delta.
        assertEquals(0.3f, office.volume, 0.001f)
    }

    @Test
    fun playMediaReportsPlayStatePositionsAndTheEndThenCloses() {
        connectOffice()
        playMovie()
        // Play state and positions arrive over time, so they are awaited with until rather than
        // checked once.
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).position!! > 0 } })
        // The first seek report already carries the media's total length of 3000 ms.
        assertEquals(3000L, (dart.sent("notifyMediaSeeking")[0] as Community.SeekingInfo).totalMilliSeconds)

        // play_pause toggles. The first call pauses, and the second resumes, as the TV's state
        // shows after each call.
        command("play_pause")
        assertEquals(Tv.State.Paused, office.state)
        command("play_pause")
        assertEquals(Tv.State.Playing, office.state)

        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isFinish == true } })
        // After the finish, a seek report with both position and total at -1 is expected.
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).let { s -> s.position == -1L && s.totalMilliSeconds == -1L } } })

        dart.call("closeMedia", null)
        assertTrue(received(office, "stop"))
        // displayImage, called directly on the plugin, answers null here.
        assertNull(dart.plugin.displayImage("http://127.0.0.1/photo.jpg", "image/jpeg"))
    }

    @Test
    fun launchesAreTheOnesTheCodeDefines() {
        connectOffice()
        dart.call("openYoutube", Community.OpenAppRequest().apply { content = "abc"; startTime = 12.0 })
        dart.call("openBrowser", Community.OpenAppRequest().apply { content = "https://example.com" })
        dart.call("openNetflix", Community.OpenAppRequest().apply { content = "800" })
        dart.call("openHulu", Community.OpenAppRequest().apply { content = "bear" })
        dart.call("openApp", Community.TVApp().apply { id = "837"; name = "YouTube"; iconURL = "" })
        dart.call("listApp", null)
        // openYoutube carries its start time, and openBrowser carries its URL to the device.
        assertTrue(received(office, "youtube abc at 12.0"))
        assertTrue(received(office, "browser https://example.com"))
        assertTrue(received(office, "get app list"))
        // openNetflix, openHulu and openApp send nothing to the device, and listApp reports no
        // apps back, although the TV records the app-list request.
        assertFalse(office.received.any { it.startsWith("netflix") || it.startsWith("hulu") || it.startsWith("launch app") })
        assertEquals(0, dart.sent("notifyAppFound").size)
    }

    @Test
    fun theWebAppShowsFramesOnlyWhileLaunched() {
        connectOffice()
        dart.call("connectBroadcast", Community.OpenAppRequest().apply { content = "https://example.com/a" })
        // connectBroadcast launches the web app and reports it as launched.
        assertEquals(true, (dart.await("notifyWebAppState", 1)[0] as Community.WebAppState).launched)
        val message = "web app YOUR_CAST_APP_ID message: "
        // The first frame message is JSON text with its slashes escaped.
        assertTrue(received(office, message + """{"type":"iframe","url":"https:\/\/example.com\/a"}"""))

        dart.call("sendFrameData", Community.FrameInfo().apply { frameUrl = "https://example.com/b" })
        dart.call("sendFrameData", Community.FrameInfo().apply { frameUrl = "" })
        dart.plugin.stopBroadcast()
        dart.call("sendFrameData", Community.FrameInfo().apply { frameUrl = "https://example.com/c" })
        assertTrue(received(office, "web app YOUR_CAST_APP_ID disconnect"))
        // Only two frame messages arrive: the launch frame and the /b frame. The empty frameUrl is
        // not sent, and the /c frame comes after stopBroadcast disconnected the web app.
        assertEquals(2, office.received.count { it.startsWith(message) })

        // isSupportBrowser answers true for chromecast and samsung and false for roku and lg.
        assertEquals(listOf(true, true, false, false),
            listOf("chromecast", "samsung", "roku", "lg").map { dart.plugin.isSupportBrowser(it) })
    }
}
