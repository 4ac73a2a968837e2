/*
 * Drives the LG webOS flow through the Fluttv harness standing in for Dart, against the
 * WebOSTVService entry of the simulated network loaded from the example list. Connecting is a
 * two-step exchange: connect brings notifyPairRequire, and only a sendPairKey with the accepted
 * key brings notifyDeviceConnected. For that reason the connect helper runs discover, connect and
 * pairing in that order. Other tests cover key mapping, mute toggling from the TV's own state,
 * media and image display, app listing and launching, and the browser used for broadcast. Each is
 * checked through what the simulated TV records or what Dart receives.
 */
package co.garrebex.fluttv.service.lg

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Device
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import org.json.JSONObject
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

/** The LG jobs, sent from the Dart side to FluttvPlugin as the engine attaches it. */
@RunWith(RobolectricTestRunner::class)
class LgJobsTest {
    private lateinit var dart: Fluttv
    /**
     * Looked up anew on each access, so it always finds the instance in the network loaded by
     * setUp; the test that removes the TV acts on that same instance.
     */
    private val lg get() = TvNetwork.get().find("127.0.0.5", "WebOSTVService")
    /**
     * The Dart-side description of the webOS TV on port 3000, used by connect and disconnect. Its
     * marshalled form is an empty object.
     */
    private val device = Community.Device().apply {
        id = "lg-1"; friendlyName = "LG webOS TV"; type = "lg"; ipAddress = "127.0.0.5"; port = "3000"
        service = "WebOSTVService"; marshalled = "{}"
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
     * With the default empty services map, the LG entry is still found, which connect() relies on
     * when it waits for one notifyDeviceFound.
     */
    private fun discover(services: Map<Any, Any> = HashMap()) =
        dart.call("discover", Community.DeviceFilter().apply { type = "lg"; this.services = services })

    /**
     * "1234" is the key the simulated TV accepts; the pairing test shows "0000" being refused.
     */
    private fun connect() {
        discover()
        dart.await("notifyDeviceFound", 1)
        dart.call("connect", device)
        dart.await("notifyPairRequire", 1)
        dart.call("sendPairKey", Community.PairKeyRequest().apply { key = "1234" })
        dart.await("notifyDeviceConnected", 1)
    }

    private fun command(key: String) = dart.call("postCommand", Community.Command().apply { command = key })

    @Test
    fun discoverReportsLgTvsAndOtherServicesOfAnLgAddressOnly() {
        // Adds a Cast entry at the LG address with manufacturer LG, so that discovery with a Cast
        // provider can report it beside the webOS entry.
        TvNetwork.get().join(Tv(JSONObject("""{"id":"lg-1-cast","name":"LG Cast","service":"CastService","manufacturer":"LG","address":"127.0.0.5","port":8010}""")))
        discover(hashMapOf("WebOSTVService" to "SSDPDiscoveryProvider", "CastService" to "CastDiscoveryProvider"))
        val found = dart.await("notifyDeviceFound", 3).map { it as Community.Device }
        // The Cast entry is reported with type chromecast, while the webOS entry keeps type lg.
        assertEquals(listOf("lg-1 lg", "lg-1-cast chromecast"), found.map { "${it.id} ${it.type}" })
    }

    @Test
    fun connectPairsByPinThenDisconnects() {
        discover()
        dart.await("notifyDeviceFound", 1)
        dart.call("connect", device)
        // isSuccess true on notifyPairRequire means the TV asked for a key; the connection is not
        // made yet.
        assertEquals(true, (dart.await("notifyPairRequire", 1)[0] as Community.ApiResult).isSuccess)
        dart.call("sendPairKey", Community.PairKeyRequest().apply { key = "0000" })
        // A wrong key yields a connect_device_fail error and no connected notification. The same
        // session then accepts a retry with the right key.
        assertEquals("connect_device_fail", (dart.await("notifyConnectionError", 1)[0] as Community.ConnectionError).category)
        assertEquals(0, dart.sent("notifyDeviceConnected").size)

        dart.call("sendPairKey", Community.PairKeyRequest().apply { key = "1234" })
        assertEquals("lg-1", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
        // Once an LG TV is connected, the plugin reports browser support for the lg type.
        assertEquals(true, dart.plugin.isSupportBrowser("lg"))

        dart.call("disconnect", device)
        assertEquals("lg-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        // Besides notifying Dart, disconnect also reaches the TV itself.
        assertTrue(received(lg, "disconnect"))
    }

    @Test
    fun withoutAConnectionDisconnectAndTheAppListEndAndAnLgFoundLaterConnectsFromItsMarshalledForm() {
        // Disconnect with nothing connected still reports notifyDeviceDisconnected for the given
        // device.
        dart.call("disconnect", device)
        assertEquals("lg-1", (dart.await("notifyDeviceDisconnected", 1)[0] as Community.Device).id)
        // A standalone repository with a throwaway emitter and an empty device list. With no TV
        // connected, its channel list must complete.
        lateinit var emitter: ObservableEmitter<Pair<Device, Throwable?>>
        Observable.create<Pair<Device, Throwable?>> { emitter = it }.subscribe()
        LGRepository(emitter, mutableListOf()).listChannel().test().assertComplete()

        discover()
        dart.await("notifyDeviceFound", 1)
        // Discovery is stopped before lg-2 joins the network. connect then receives lg-2 with a
        // marshalled JSON whose services object carries the class, address and port.
        dart.call("stopDiscover", null)
        TvNetwork.get().join(Tv(JSONObject("""{"id":"lg-2","name":"Bedroom LG","service":"WebOSTVService","manufacturer":"LG Electronics","address":"127.0.0.10","port":3000}""")))
        dart.call("connect", Community.Device().apply {
            id = "lg-2"; friendlyName = "Bedroom LG"; type = "lg"; ipAddress = "127.0.0.10"; port = "3000"; service = "WebOSTVService"
            marshalled = """{"id":"lg-2","ipAddress":"127.0.0.10","services":{"class":"WebOSTVService","address":"127.0.0.10","port":3000}}"""
        })
        assertEquals("lg-2", (dart.await("notifyDeviceConnected", 1)[0] as Community.Device).id)
    }

    @Test
    fun keysMapToTheTvsControlsMuteTogglesFromItsStateAndFailuresReachDart() {
        // The TV is muted before connecting, so the first VolumeMute must come out as "mute
        // false". The toggle follows the TV's state.
        lg.setMute(true)
        connect()
        // Maps each Dart key name to the record the simulated TV keeps. For example, seek_backward
        // becomes rewind, key_3d turns 3D on and key_smart turns it off.
        val keys = mapOf("Enter" to "key ENTER", "up" to "key UP", "home" to "key HOME", "ok" to "key OK",
            "VolumeMute" to "mute false", "seek_backward" to "rewind", "PowerOff" to "power off", "VolumeDown" to "volume down",
            "ch_down" to "channel down", "key_3d" to "3D true", "key_smart" to "3D false", "key_blue" to "key BLUE",
            "key_num_0" to "key NUM_0", "key_menu" to "key MENU", "play" to "play", "pause" to "pause")
        // mapOf keeps insertion order, so the VolumeMute entry runs while the TV is still muted.
        keys.forEach { (key, what) ->
            command(key)
            assertTrue(what, received(lg, what))
        }
        // The TV is now unmuted, so a second VolumeMute must send "mute true".
        command("VolumeMute")
        assertTrue(received(lg, "mute true"))

        // With the TV gone from the network, the next key cannot be delivered, and Dart receives
        // press_remote_fail.
        TvNetwork.get().leave(lg)
        command("left")
        assertEquals("press_remote_fail", (dart.await("notifyConnectionError", 1)[0] as Community.ConnectionError).category)
    }

    @Test
    fun textVolumeSeekAndAppsReachTheTv() {
        connect()
        dart.call("sendText", Community.SendTextRequest().apply { text = "weather" })
        dart.call("setVolume", Community.VolumeRequest().apply { volume = 0.2 })
        dart.call("seek", Community.SeekingInfo().apply { position = 500 })
        dart.call("listApp", null)
        // listApp answers with one notifyAppFound per app; the simulated TV lists two, in this
        // order.
        assertEquals(listOf("netflix", "youtube.leanback.v4"), dart.await("notifyAppFound", 2).map { (it as Community.TVApp).id })
        dart.call("openApp", Community.TVApp().apply { id = "netflix"; name = "Netflix"; iconURL = "" })
        // Each string is the TV's record of one call above; for example, openApp with id netflix
        // becomes "launch app netflix".
        for (what in listOf("text weather", "volume 0.2", "seek 500", "launch app netflix")) {
            assertTrue(what, received(lg, what))
        }
    }

    @Test
    fun playMediaReportsPlayStateAndPositionsAndClosingFallsBackToHome() {
        connect()
        dart.call("playMedia", Community.PlayMediaRequest().apply {
            url = "http://127.0.0.1/movie.mp4"; mimeType = "video/mp4"; title = "Movie"; description = ""; icon = ""
            loop = false; inPlaylist = true
        })
        assertEquals(true, (dart.await("notifyMediaLoading", 1)[0] as Community.MediaResult).isCompleted)
        assertTrue(until { dart.sent("notifyMediaPlayState").any { (it as Community.StateInfo).isPlaying == true } })
        // The simulated video reports a total length of 3000 ms through notifyMediaSeeking.
        assertTrue(until { dart.sent("notifyMediaSeeking").any { (it as Community.SeekingInfo).totalMilliSeconds == 3000L } })

        // The first closeMedia closes the media. The second, with nothing open, falls back to
        // sending the HOME key.
        dart.call("closeMedia", null)
        assertTrue(received(lg, "close media"))
        dart.call("closeMedia", null)
        assertTrue(received(lg, "key HOME"))

        // displayImage is called on the plugin directly and returns an Observable. blockingFirst
        // waits for its first value, true, after which the TV holds the image URL as its media.
        assertEquals(true, dart.plugin.displayImage("http://127.0.0.1/photo.jpg", "image/jpeg")!!.blockingFirst())
        assertEquals("http://127.0.0.1/photo.jpg", lg.media)
    }

    @Test
    fun broadcastOpensAndClosesTheTvsBrowser() {
        connect()
        // connectBroadcast opens the TV's browser on the content URL.
        dart.call("connectBroadcast", Community.OpenAppRequest().apply { content = "https://example.com/show" })
        assertTrue(received(lg, "browser https://example.com/show"))
        // As with closeMedia, the first stopBroadcast closes the browser and a second one falls
        // back to the BACK key.
        dart.plugin.stopBroadcast()
        assertTrue(received(lg, "close browser"))
        dart.plugin.stopBroadcast()
        assertTrue(received(lg, "key BACK"))
    }
}
