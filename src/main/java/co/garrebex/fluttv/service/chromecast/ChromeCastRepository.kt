/*
 * Wraps the Connect SDK's device discovery, connection and capability objects behind RxJava
 * Observables and Singles, and also sends raw HTTP key requests. Callers run initContext once,
 * then discover (which registers service and provider classes), then connect, each handing its
 * work to a helper subscriber that receives this repository. After setUpServices runs, the cached
 * capability fields carry media, key, volume, text and web-app calls. While any of them is null,
 * calls through it do nothing because of `?.`. The play state and a one-second refresh timer are
 * shared state: playMedia, closeMedia and onDestroy stop the timer, and startUpdating restarts it.
 */
package co.garrebex.fluttv.service.chromecast

import android.content.Context
import android.util.Log

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.equalWith
import co.garrebex.fluttv.service.getPort
import co.garrebex.fluttv.service.getServiceClass

import com.connectsdk.core.MediaInfo
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.KeyControl
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.capability.TextInputControl
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.capability.WebAppLauncher
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import com.connectsdk.service.sessions.WebAppSession

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Single

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.Timer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * deviceEmitter and listDevice come from the caller and stay reachable by the helper subscribers
 * and listeners that are given this repository.
 */
class ChromeCastRepository(
    val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>,
    internal val listDevice: MutableList<ConnectableDevice>
) {
    internal var connectedDevice: ConnectableDevice? = null
    /**
     * Guards DiscoveryManager.init so that a second initContext call returns without doing
     * anything.
     */
    private var wasInitialized: Boolean = false
    private var appID: String? = null
    private var namespace: String? = null
    internal lateinit var flutterApi: Community.Api
    private var refreshTimer: Timer? = null
    /**
     * Period between runs of StartUpdatingTask; the first run has no delay.
     */
    private val REFRESH_INTERVAL_MS: Int = 1000
    @Volatile
    internal var isLaunched: Boolean = false
    /**
     * Only Playing and Paused lead to an action in playPause; any other state makes the toggle do
     * nothing.
     */
    internal var mPlayState: MediaControl.PlayStateStatus = MediaControl.PlayStateStatus.Idle
    internal var playingDurationInSec: Long = 0
    internal val localConnectListener = LocalConnectListener(this)

    private var deviceKeyControl: KeyControl? = null
    private var deviceVolumeControl: VolumeControl? = null
    internal var deviceLauncher: Launcher? = null
    internal var deviceMediaControl: MediaControl? = null
    internal var deviceMediaPlayer: MediaPlayer? = null
    private var deviceTextInputControl: TextInputControl? = null
    private var deviceWebAppLauncher: WebAppLauncher? = null

    internal var launchSession: LaunchSession? = null
    internal var deviceWebAppSession: WebAppSession? = null

    fun initContext(context: Context) {
        if (wasInitialized) return
        // Using the application context keeps the discovery manager from being tied to the
        // lifetime of the Context that was passed in.
        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    @Throws(ClassNotFoundException::class)
    fun discover(services: Map<String, String>): Observable<Device> {
        // Registration runs at call time, not at subscription, so a ClassNotFoundException is
        // thrown by discover itself and not delivered through the Observable.
        registerDeviceService(services)
        return Observable.create(DiscoverSubscribe(this))
    }

    fun stopDiscover() {
        DiscoveryManager.getInstance().stop()
    }

    fun connect(device: Device): Single<Boolean> {
        Log.d("ChromeCastRepository", "connect begin device: ${device.marshalled}")
        return Single.create(ConnectSubscriber(this, device))
    }

    fun disconnect(device: Device): Single<Boolean> {
        // The check runs when the Single is subscribed, so it uses whatever device is connected at
        // that moment.
        return Single.create {
            if (connectedDevice != null
                && connectedDevice!!.equalWith(device)){
                // Each registered listener is detached before disconnect(), so this repository's
                // callbacks stop firing for the device.
                for (listener in connectedDevice!!.listeners){
                    connectedDevice?.removeListener(listener)
                }
                connectedDevice!!.disconnect()
                it.onSuccess(true)
            } else {
                // No such device is connected, so there is nothing to disconnect.
                it.onSuccess(false)
            }
        }
    }

    fun openYoutube(contentID: String? = "", beginTime: Float = 0F): Observable<Boolean> {
        return Observable.create {
            // With no Launcher capability cached, the emitter is never called and the Observable
            // emits nothing.
            deviceLauncher?.launchYouTube(contentID, beginTime, OpenYoutubeListener(it))
        }
    }

    fun openNetflix(url: String? = ""): Observable<Boolean> {
        return Observable.create(OpenNetflixSubscribe)
    }

    fun openHulu(url: String? = ""): Observable<Boolean> {
        return Observable.create(OpenHuluSubscribe)
    }

    fun openBrowser(url: String? = "google.com"): Observable<Boolean> {
        return Observable.create {
            deviceLauncher?.launchBrowser(url, OpenBrowserListener(it))
        }
    }

    fun playMedia(
        url: String,
        mimeType: String,
        title: String,
        description: String,
        icon: String,
        shouldLoop: Boolean,
        inPlaylist: Boolean? = false
    ): Observable<Boolean> {
        // The progress timer stops as soon as playMedia is called, before anyone subscribes to the
        // result.
        stopUpdating()
        return Observable.create(PlayMediaSubscriber(this, inPlaylist, url, mimeType, title, description, icon, shouldLoop))
    }

    fun displayImage(url: String, mimeType: String): Observable<Boolean> {
        return Observable.create {
            // The MediaInfo carries only the URL and MIME type; it has no title or icon.
            val mediaInfo = MediaInfo.Builder(url, mimeType).build()
            deviceMediaPlayer?.displayImage(mediaInfo, DisplayImageListener(it))
        }
    }

    fun postCommand(command: Command) {
        io.flutter.Log.d("ChromeCastRepository", "postCommand: $command")
        val cmd = command.cmd
        // Commands without a capability mapping fall back to an HTTP keypress that uses
        // command.cmd as the path segment.
        when (command) {
            Command.LEFT -> deviceKeyControl?.left(null)
            Command.RIGHT -> deviceKeyControl?.right(null)
            Command.UP -> deviceKeyControl?.up(null)
            Command.DOWN -> deviceKeyControl?.down(null)
            Command.OK -> deviceKeyControl?.ok(null)
            Command.BACK -> deviceKeyControl?.back(null)
            Command.HOME -> deviceKeyControl?.home(null)
            // PLAY, PAUSE and PLAY_PAUSE all toggle based on mPlayState, so PLAY sent while media
            // is playing pauses it.
            Command.PLAY_PAUSE -> playPause()
            Command.PLAY -> playPause()
            Command.PAUSE -> playPause()
            Command.STOP -> deviceMediaControl?.stop(null)
            Command.SEEK_BACKWARD -> deviceMediaControl?.rewind(null)
            Command.SEEK_FORWARD -> deviceMediaControl?.fastForward(null)
            else -> sendHttp("keypress", cmd)
        }
    }

    fun keyHold(command: Command) {
        // Unlike postCommand, this method translates the command with getChromeCastKey; keyRelease
        // sends the matching keyup for the same key.
        sendHttp("keydown", ChromeCastRepositoryKt.getChromeCastKey(command))
    }

    fun keyRelease(command: Command) {
        sendHttp("keyup", ChromeCastRepositoryKt.getChromeCastKey(command))
    }

    fun pair(device: Device): Observable<Boolean> {
        return Observable.create(PairSubscribe)
    }

    fun sendHttp(action: String, command: String) {
        // Runs in GlobalScope so the blocking network call stays off the caller's thread. Reading
        // responseCode is what actually sends the request, and it has no body.
        // A bad address (no device connected) or an unreachable device is only logged.
        GlobalScope.launch {
            try {
                val url =
                    "http://${connectedDevice?.ipAddress}:${connectedDevice?.getPort()}/$action/$command"
                val con = URL(url).openConnection() as HttpURLConnection
                con.requestMethod = "POST"
                con.setRequestProperty("Content-Type", "application/json; utf-8")
                io.flutter.Log.d("ChromeCastRepository", "sendHTTP: responseCode: ${con.responseCode}")
                con.disconnect()
            } catch (e: IOException) {
                Log.e("ChromeCastRepository", "sendHTTP: ${e.message}")
            }
        }
    }

    /**
     * The timer stops at call time, and true is emitted whether or not a MediaControl exists or
     * the stop succeeds.
     */
    fun closeMedia() : Observable<Boolean>{
        stopUpdating()
        return Observable.create {
            deviceMediaControl?.stop(null)
            it.onNext(true)
            it.onComplete()
        }
    }

    /**
     * Does the same as closeMedia without an Observable, for internal callers.
     */
    internal fun performCloseMedia() {
        stopUpdating()
        deviceMediaControl?.stop(null)
    }

    fun openChannel(channelID: String): Observable<Boolean> {
        return Observable.create(OpenChannelSubscribe)
    }

    fun listChannel(): Observable<List<Any>> {
        Log.d("ChromeCastRepository", "listChannel : listDevice $listDevice")
        return Observable.create(ListChannelSubscribe(this))
    }

    fun onDestroy() {
        stopUpdating()
        DiscoveryManager.getInstance().stop()
    }

    /**
     * An empty map registers the default Cast service and provider pair. Otherwise each key is a
     * simple class name under com.connectsdk.service and each value one under
     * com.connectsdk.discovery.provider. For example, {"DIALService": "SSDPDiscoveryProvider"}
     * registers com.connectsdk.service.DIALService with
     * com.connectsdk.discovery.provider.SSDPDiscoveryProvider. An unknown name throws, and pairs
     * registered before it stay registered.
     */
    @Throws(ClassNotFoundException::class)
    private fun registerDeviceService(map: Map<String, String>) {
        // The pairing level is set on every call, before any service is registered.
        DiscoveryManager.getInstance().pairingLevel = DiscoveryManager.PairingLevel.ON
        if (map.isEmpty()) {
            DiscoveryManager.getInstance().registerDeviceService(
                Class.forName("com.connectsdk.service.CastService") as Class<out DeviceService>,
                Class.forName("com.connectsdk.discovery.provider.CastDiscoveryProvider") as Class<out DiscoveryProvider>
            )
        } else {
            for (entry in map.entries) {
                DiscoveryManager.getInstance().registerDeviceService(
                    Class.forName("com.connectsdk.service." + entry.key) as Class<out DeviceService>,
                    Class.forName("com.connectsdk.discovery.provider." + entry.value) as Class<out DiscoveryProvider>
                )
            }
        }
    }

    /**
     * getCapability gives null for an unsupported capability, so any of these fields can stay
     * null. The volume query and play-state subscription start only after the corresponding
     * capability is cached, and their listeners receive this repository.
     */
    internal fun setUpServices(connectableDevice: ConnectableDevice){
        deviceKeyControl = connectableDevice.getCapability(KeyControl::class.java)
        deviceVolumeControl = connectableDevice.getCapability(VolumeControl::class.java)
        deviceVolumeControl?.getVolume(SetUpServicesVolumeListener(this))
        deviceLauncher = connectableDevice.getCapability(Launcher::class.java)
        deviceMediaControl = connectableDevice.getCapability(MediaControl::class.java)
        deviceMediaPlayer = connectableDevice.getCapability(MediaPlayer::class.java)
        deviceTextInputControl = connectableDevice.getCapability(TextInputControl::class.java)
        deviceWebAppLauncher = connectableDevice.getCapability(WebAppLauncher::class.java)
        deviceMediaControl?.subscribePlayState(SetUpServicesPlayStateListener(this))
    }

    internal fun startUpdating() {
        // Cancels any running timer first, so at most one refresh task is scheduled at a time.
        refreshTimer?.let {
            it.cancel()
            refreshTimer = null
        }
        // A new Timer is needed because a cancelled Timer cannot schedule again; StartUpdatingTask
        // runs on that timer's background thread.
        refreshTimer = Timer()
        refreshTimer?.schedule(
            StartUpdatingTask(this),
            0,
            REFRESH_INTERVAL_MS.toLong()
        )
    }

    internal fun stopUpdating() {
        // Calling this with no timer running returns without doing anything.
        if (refreshTimer == null) {
            return
        }
        refreshTimer?.cancel()
        refreshTimer = null
    }

    fun setVolume(volume: Float) {
        deviceVolumeControl?.setVolume(volume, SetVolumeResponseListener())
    }

    fun sendText(text: String?) {
        // A null text is sent as an empty string.
        if (text == null) deviceTextInputControl?.sendText("")
        else deviceTextInputControl?.sendText(text)
    }

    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }

    private fun playPause() {
        if (mPlayState == MediaControl.PlayStateStatus.Playing) {
            deviceMediaControl?.pause(null)
        } else if (mPlayState == MediaControl.PlayStateStatus.Paused) {
            deviceMediaControl?.play(null)
        }
    }

    // True for Samsung devices found through the DIAL service
    internal fun checkSpecialDevice(connectableDevice: ConnectableDevice): Boolean {
        if (connectableDevice.getServiceClass() == "DIALService" && connectableDevice.manufacturer != null) {
            // The check ignores case through Locale.ROOT, so "SAMSUNG Electronics" matches.
            if (connectableDevice.manufacturer.lowercase(Locale.ROOT).contains("samsung")) {
                return true
            }
        }
        return false
    }

    fun connectBroadcast(url: String) {
        // The launch result and the url go to ConnectBroadcastLaunchListener, which holds this
        // repository.
        deviceWebAppLauncher?.launchWebApp("YOUR_CAST_APP_ID", ConnectBroadcastLaunchListener(this, url))
    }

    fun stopBroadcast() {
        // Dropping the session and clearing isLaunched makes sendData do nothing until a new
        // broadcast is launched.
        deviceWebAppSession?.disconnectFromWebApp()
        isLaunched = false
        deviceWebAppSession = null
    }

    fun sendData(data: String) {
        // Data sent before a launch or after stopBroadcast is dropped without any error.
        if (isLaunched) deviceWebAppSession?.sendMessage(data, SendDataResponseListener())
    }

    fun seek(locationInSec: Long){
        // The location is passed on unchanged, and the outcome goes to SeekResponseListener.
        deviceMediaControl?.seek(locationInSec, SeekResponseListener())
    }
}
