/*
 * Drives the Roku flow through the Fluttv harness standing in for Dart, against the Roku entries
 * of the simulated network loaded from the example list. Discovery finds two Rokus, and only the
 * living-room one accepts a connection. So connectLivingRoom, which discovers first and then
 * connects that device, starts most tests. Keys take one of three routes — the key control, the
 * media control, or an HTTP keypress, keydown or keyup request — and each route is checked through
 * the strings the simulated TV records. Further tests cover apps and launches, media and images,
 * an HTTP key with no connection, and commands after disconnect.
 */
package co.garrebex.fluttv.service.roku

import co.garrebex.fluttv.plugins.Community
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Fluttv
import support.Fluttv.received
import tvnetwork.Tv
import tvnetwork.TvNetwork

/** The Roku jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class RokuJobsTest {
    private lateinit var dart: Fluttv
    /**
     * Re-read from the network on each access, so it reflects the list loaded in setUp.
     */
    private val livingRoom get() = TvNetwork.get().find("127.0.0.2", "RokuService")

    @Before
    fun setUp() {
        TvNetwork.load("example/tvs.json")
        dart = Fluttv(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        TvNetwork.load(null)
    }

    /**
     * Builds the Dart-side device for a Roku. Only the id, name and address vary; port 8060 and
     * RokuService are fixed.
     */
    private fun roku(id: String, name: String, address: String) = Community.Device().apply {
        this.id = id
        friendlyName = name
        type = "roku"
        ipAddress = address
        port = "8060"
        service = "RokuService"
        marshalled = "{}"
    }

    private fun discover() {
        dart.call("discover", Community.DeviceFilter().apply { type = "roku"; services = HashMap() })
        // Waits for both Rokus of the example network before anything connects.
        dart.await("notifyDeviceFound", 2)
    }

    private fun connectLivingRoom(): Community.Device {
        discover()
        val device = roku("roku-1", "Living Room Roku", "127.0.0.2")
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 1)
        return device
    }

    @Test
    fun discoverReportsEachRokuUntilStoppedAndANullFilterFailsOnlyItsCall() {
        discover()
        assertEquals(listOf("Living Room Roku", "Bedroom Roku"),
            dart.sent("notifyDeviceFound").map { (it as Community.Device).friendlyName })

        dart.call("stopDiscover", null)
        TvNetwork.get().join(Tv(JSONObject("""{"id":"roku-3","name":"Kitchen Roku","service":"RokuService","address":"127.0.0.4"}""")))
        // After stopDiscover, a Roku joining the network is not reported: the count stays at 2.
        assertEquals(2, dart.sent("notifyDeviceFound").size)

        // A null filter fails only this call: the reply is a three-element list whose first
        // element mentions "arguments isEmpty", and the next stopDiscover still answers with a
        // single null.
        val failed = dart.call("discover", null)
        assertEquals(3, failed.size)
        assertTrue(failed[0].toString().contains("arguments isEmpty"))
        assertEquals(listOf(null), dart.call("stopDiscover", null))
    }

    @Test
    fun connectReportsConnectedOrFailedAndDisconnectReportsDisconnected() {
        discover()
        dart.call("connect", roku("roku-2", "Bedroom Roku", "127.0.0.3"))
        // The bedroom Roku refuses the connection: Dart gets notifyConnectionFailed with isSuccess
        // false plus a connect_device_fail error.
        assertEquals(false, (dart.await("notifyConnectionFailed", 1)[0] as Community.ApiResult).isSuccess)
        assertEquals("connect_device_fail", (dart.sent("notifyConnectionError")[0] as Community.ConnectionError).category)

        val device = roku("roku-1", "Living Room Roku", "127.0.0.2")
        // A successful connect answers the call itself with isSuccess true, then sends
        // notifyDeviceConnected.
        assertEquals(true, (dart.call("connect", device)[0] as Community.ApiResult).isSuccess)
        assertEquals("roku-1", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
        assertTrue(received(livingRoom, "connect"))

        dart.call("disconnect", device)
        assertEquals("roku-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        assertTrue(received(livingRoom, "disconnect"))
    }

    @Test
    fun keysGoThroughKeyControlMediaControlOrHttpKeypress() {
        connectLivingRoom()
        // The five keys cover every route. left goes through key control, play_pause and
        // seek_backward through media control as play and rewind, and VolumeUp and Info as HTTP
        // keypress requests.
        for (key in listOf("left", "play_pause", "seek_backward", "VolumeUp", "Info")) {
            dart.call("postCommand", Community.Command().apply { command = key })
        }
        // Holding and then releasing seek_forward becomes a keydown followed by a keyup request
        // for the Fwd key.
        dart.call("keyHold", Community.Command().apply { command = "seek_forward" })
        dart.call("keyRelease", Community.Command().apply { command = "seek_forward" })

        for (what in listOf("key LEFT", "play", "rewind", "http POST /keypress/VolumeUp", "http POST /keypress/Info",
                "http POST /keydown/Fwd", "http POST /keyup/Fwd")) {
            assertTrue(what, received(livingRoom, what))
        }
    }

    @Test
    fun textAppsAndLaunchesReachTheTv() {
        connectLivingRoom()
        dart.call("sendText", Community.SendTextRequest().apply { text = "news" })
        dart.call("listApp", null)
        // Apps arrive one notification each and are compared as "id:name".
        assertEquals(listOf("12:Netflix", "837:YouTube"),
            dart.await("notifyAppFound", 2).map { (it as Community.TVApp).let { app -> "${app.id}:${app.name}" } })
        dart.call("openApp", Community.TVApp().apply { id = "837"; name = "YouTube"; iconURL = "" })
        // The start time of 30.0 reaches the TV together with the video id.
        dart.call("openYoutube", Community.OpenAppRequest().apply { content = "abc"; startTime = 30.0 })
        dart.call("openNetflix", Community.OpenAppRequest().apply { content = "800" })
        dart.call("openHulu", Community.OpenAppRequest().apply { content = "bear" })
        dart.call("openBrowser", Community.OpenAppRequest().apply { content = "https://example.com" })

        for (what in listOf("text news", "launch app 837", "youtube abc at 30.0", "netflix 800", "hulu bear", "browser https://example.com")) {
            assertTrue(what, received(livingRoom, what))
        }
        // After all the launches, the TV's launched app is 837, the id used with openApp.
        assertEquals("837", livingRoom.launchedApp)
    }

    @Test
    fun playMediaReportsLoadingOrFailureThenImagesShowAndMediaCloses() {
        connectLivingRoom()
        val movie = Community.PlayMediaRequest().apply {
            url = "http://127.0.0.1/movie.mp4"; mimeType = "video/mp4"; title = "Movie"; description = ""; icon = ""
            loop = false; inPlaylist = false
        }
        dart.call("playMedia", movie)
        assertEquals(true, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
        assertEquals(Tv.State.Playing, livingRoom.state)

        // The same request object is reused with a Matroska URL and type; the TV refuses it.
        dart.call("playMedia", movie.apply { url = "http://127.0.0.1/clip.mkv"; mimeType = "video/x-matroska" })
        // Index 1 picks the second loading report, since the first was the mp4 success.
        assertEquals(false, (dart.await("notifyMediaLoading", 2)[1] as Community.MediaResult).isCompleted)
        assertEquals("cast_video_fail", (dart.sent("notifyConnectionError")[0] as Community.ConnectionError).category)

        assertEquals(true, dart.plugin.displayImage("http://127.0.0.1/photo.jpg", "image/jpeg")!!.blockingFirst())
        // With an image shown, closeMedia closes the image. A second closeMedia falls back to
        // sending HOME.
        dart.call("closeMedia", null)
        assertTrue(received(livingRoom, "close image"))
        dart.call("closeMedia", null)
        assertTrue(received(livingRoom, "key HOME"))
    }

    @Test
    fun anHttpKeyWithNoTvConnectedIsOnlyLogged() {
        discover()
        // Info is an HTTP key. With only discovery done and no TV connected, the call must leave
        // the returned list of uncaught throwables empty.
        assertEquals(listOf<Throwable>(), Fluttv.uncaught({ dart.call("postCommand", Community.Command().apply { command = "Info" }) },
            "RokuRepository", "sendHTTP:"))
    }

    @Test
    fun commandsGoToTheStoredBrandOnly() {
        val device = connectLivingRoom()
        dart.call("disconnect", device)
        dart.await("notifyDeviceDisconnected", 1)
        dart.call("postCommand", Community.Command().apply { command = "up" })
        // The pause gives a stray command time to arrive before checking that "up" never reached
        // the TV after the disconnect.
        Thread.sleep(200)
        assertFalse(livingRoom.received.contains("key UP"))
    }
}
