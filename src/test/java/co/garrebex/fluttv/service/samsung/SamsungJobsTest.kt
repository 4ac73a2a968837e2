/*
 * Drives the Samsung flow through the Fluttv harness standing in for Dart, against the DLNAService
 * entry of the simulated network. The Dart-side device carries port 8002 and an empty service
 * name, and connect is expected to take the entry that is not DIAL. Videos play through a video
 * player whose reports reach Dart until disconnect, while other media use the media player.
 * Broadcast launches the browser through websocket remote-channel messages. The last test checks
 * that a Samsung TV leaving the network reaches Dart as a disconnect.
 */
package co.garrebex.fluttv.service.samsung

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
import tvnetwork.Tv
import tvnetwork.TvNetwork

/** The Samsung jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class SamsungJobsTest {
    private lateinit var dart: Fluttv
    /**
     * Re-read from the network on each access, so it always reflects the list loaded in setUp.
     */
    private val samsung get() = TvNetwork.get().find("127.0.0.7", "DLNAService")
    private val device = Community.Device().apply {
        id = "samsung-1"; friendlyName = "Samsung Q60"; type = "samsung"; ipAddress = "127.0.0.7"; port = "8002"
        // The empty service name leaves the choice of entry to connect.
        service = ""; marshalled = "{}"
    }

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
     * count lets the broader discovery wait for more notifications. Each device is flattened to
     * "id type port".
     */
    private fun discover(services: Map<Any, Any> = HashMap(), count: Int = 1): List<String> {
        dart.call("discover", Community.DeviceFilter().apply { type = "samsung"; this.services = services })
        return dart.await("notifyDeviceFound", count).map { (it as Community.Device).let { d -> "${d.id} ${d.type} ${d.port}" } }
    }

    private fun connect() {
        discover()
        dart.call("connect", device)
        dart.await("notifyDeviceConnected", 1)
    }

    private fun command(key: String) = dart.call("postCommand", Community.Command().apply { command = key })

    private fun play(url: String, mimeType: String) = dart.call("playMedia", Community.PlayMediaRequest().apply {
        this.url = url; this.mimeType = mimeType; title = "Title"; description = ""; icon = ""; loop = false; inPlaylist = true
    })

    @Test
    fun discoverReportsSamsungOn8002AndOthersByTheirRules() {
        assertEquals(listOf("samsung-1 samsung 8002"), discover())
        // A second harness instance, so its notifications stay separate from the first
        // discovery's.
        val all = Fluttv(RuntimeEnvironment.getApplication())
        all.call("discover", Community.DeviceFilter().apply {
            type = "samsung"; services = hashMapOf<Any, Any>("DLNAService" to "SSDPDiscoveryProvider", "DIALService" to "SSDPDiscoveryProvider", "RokuService" to "SSDPDiscoveryProvider")
        })
        all.await("notifyDeviceFound", 5)
        // Devices with an empty type are shown as port 0 in this comparison; only the Samsung
        // entry keeps 8002.
        assertEquals(setOf("roku-1 0", "roku-2 0", "samsung-1 8002", "garralia-1 0"),
            all.sent("notifyDeviceFound").map { (it as Community.Device).let { d -> "${d.id} ${if (d.type == "") "0" else d.port}" } }.toSet())
    }

    @Test
    fun connectTakesTheEntryThatIsNotDialAndKeysVolumeAndSeekReachIt() {
        connect()
        assertTrue(received(samsung, "connect"))
        command("right")
        command("stop")
        command("seek_backward")
        dart.call("setVolume", Community.VolumeRequest().apply { volume = 0.4 })
        dart.call("seek", Community.SeekingInfo().apply { position = 500 })
        for (what in listOf("key RIGHT", "stop", "rewind", "volume 0.4", "seek 500")) {
            assertTrue(what, received(samsung, what))
        }
    }

    @Test
    fun videosPlayThroughTheVideoPlayerWhichReportsToDartUntilDisconnect() {
        connect()
        play("http://127.0.0.1/movie.mp4", "video/mp4")
        assertEquals(true, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
        // The main thread is not held up for the second play, a second later.
        assertEquals(1, samsung.received.count { it.startsWith("video player play http") })
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        command("play_pause")
        assertTrue(received(samsung, "video player pause"))
        // The pause is reported at once: the last play-state notification already says not
        // playing.
        assertEquals(false, (dart.sent("notifyMediaPlayState").last() as Community.StateInfo).isPlaying)
        dart.call("seek", Community.SeekingInfo().apply { position = 1500 })
        // A seek to 1500 comes back together with the 3000 ms total.
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).let { s -> s.position == 1500L && s.totalMilliSeconds == 3000L } } })

        // Disconnecting lets the video player go and ends the routing of commands to the TV.
        dart.call("disconnect", device)
        assertEquals("samsung-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        // Gives the disconnect time to release the video player before counting what the TV
        // received.
        Thread.sleep(500)
        val before = samsung.received.size
        command("play_pause")
        Thread.sleep(200)
        // After the disconnect, play_pause adds nothing to the TV's records.
        assertEquals(before, samsung.received.size)
    }

    @Test
    fun otherMediaPlayThroughTheMediaPlayerWithReportsAndClose() {
        connect()
        play("http://127.0.0.1/song.mp3", "audio/mpeg")
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).position!! > 0 } })
        // Playing audio through the media player also sends a BACK key to the TV.
        assertTrue(received(samsung, "key BACK"))
        command("play_pause")
        // play_pause on audio pauses the TV's own player state.
        assertEquals(Tv.State.Paused, samsung.state)

        play("http://127.0.0.1/movie.mp4", "video/mp4")
        dart.await("notifyMediaLoading", 1)
        // With a video loaded, closeMedia disconnects the video player.
        dart.call("closeMedia", null)
        assertTrue(received(samsung, "video player disconnect"))
    }

    @Test
    fun broadcastLaunchesTheBrowserOverTheRemoteChannelAndStopStopsIt() {
        connect()
        dart.call("connectBroadcast", Community.OpenAppRequest().apply { content = "https://example.com/show" })
        // The browser launch is a websocket message whose metaTag carries the URL. The recorded
        // list serves as the failure message.
        assertTrue(samsung.received.toString(), until { samsung.received.any { it.startsWith("websocket") && it.contains("\"metaTag\":\"https://example.com/show\"") } })
        // An exit key also goes over the same channel, as a Click of KEY_EXIT.
        assertTrue(received(samsung, """websocket {"method":"ms.remote.control","params":{"Cmd":"Click", "DataOfCmd":"KEY_EXIT", "TypeOfRemote":"SendRemoteKey"}}"""))
        dart.plugin.stopBroadcast()
        // stopBroadcast stops the browser application on the TV.
        assertTrue(received(samsung, "application org.tizen.browser stop"))
    }

    @Test
    fun aSamsungTvLeavingTheNetworkReachesDartAsDisconnected() {
        connect()
        TvNetwork.get().leave(samsung)
        // The disconnect notification carries the Samsung id, its address and port 8002.
        assertEquals("samsung-1 127.0.0.7 8002", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).let { "${it.id} ${it.ipAddress} ${it.port}" })
    }
}
