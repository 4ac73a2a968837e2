/*
 * Wraps Connect SDK discovery, connection and media control and exposes them as RxJava Observables
 * and Singles, while pushing play-state, seeking and error events to the Flutter side through
 * flutterApi. Discovery, connect, close and play are each handed to an OnSubscribe class that gets
 * this repository and works on its internal fields, such as listDevice, connectedDevice,
 * launchSession and the capability references. setUpServices fills those capability fields from a
 * connected device and subscribes playStateListener. That listener then starts or stops a
 * one-second position timer and fetches the duration. initContext initialises DiscoveryManager,
 * which discover, stopDiscover and onDestroy later fetch through getInstance().
 */
package co.garrebex.fluttv.service.garralia

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.equalWith
import co.garrebex.fluttv.service.getPort
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.KeyControl
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.capability.PowerControl
import com.connectsdk.service.capability.TVControl
import com.connectsdk.service.capability.TextInputControl
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.capability.WebAppLauncher
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import com.connectsdk.service.sessions.WebAppSession

import org.apache.http.NameValuePair

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.ObservableEmitter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import co.garrebex.fluttv.service.garralia.sendCommand as sendCommandRemote


import java.net.URLEncoder
import java.util.Locale
import java.util.Timer

/**
 * listDevice is supplied by the caller and is cleared by discover, so any other holder of the same
 * list sees it emptied at each new discovery.
 */
class GarraliaRepository(
    val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>,
    internal val listDevice: MutableList<ConnectableDevice>
) {

    /**
     * Device Management
     */
    internal var connectedDevice: ConnectableDevice? = null
    /**
     * Guards initContext so DiscoveryManager.init runs at most once per repository instance, even
     * if several screens call it.
     */
    private var wasInitialized = false
    /**
     * Stays null until the first discover, and registerDeviceService only registers providers
     * while it is null; a later discover with a different services map registers nothing new.
     */
    private var currentDeviceType: DeviceType? = null
    private var garraliaDeviceCount = 0
    /**
     * Null until setFlutterApi is called; every notify call goes through ?. so events raised
     * before that are dropped without error.
     */
    internal var flutterApi: Community.Api? = null

    /**
     * Check if this device is a Garralia device base on ConnectableDevice instance.
     */
    internal fun checkSpecialDevice(device: ConnectableDevice): Boolean {
        // True only for a DIALService entry whose manufacturer contains "garralia" in any case. A
        // null manufacturer or any other service class gives false.
        val serviceClass = device.getServiceClass()
        // Locale.ROOT keeps lowercasing independent of the phone's language; for example a
        // manufacturer of "Big Garralia TV" becomes "big garralia tv" and matches.
        return if (serviceClass == "DIALService") {
            device.manufacturer?.let {
                if (it.lowercase(Locale.ROOT).contains("garralia")) {
                    true
                } else{
                    false
                }
            } ?: false
        } else {
            false
        }
    }

    /* implement garralia service*/
    private var appID: String? = null
    /**
     * Each capability field stays null until setUpServices reads it from the connected device, and
     * callers use ?. on it, so a capability the device lacks turns the matching command into a
     * silent no-op.
     */
    private var deviceKeyControl: KeyControl? = null
    private var deviceTVControl: TVControl? = null
    private var devicePowerControl: PowerControl? = null
    private var deviceVolumeControl: VolumeControl? = null
    private var deviceLauncher: Launcher? = null
    internal var deviceMediaPlayer: MediaPlayer? = null
    internal var deviceTextInputControl: TextInputControl? = null
    private var deviceWebAppLauncher: WebAppLauncher? = null
    private var deviceWebAppSession: WebAppSession? = null
    internal var deviceMediaControl: MediaControl? = null

    /**
     * Owned by startUpdating and stopUpdating, which keep at most one live Timer by cancelling the
     * old one before replacing it.
     */
    private var refreshTimer: Timer? = null

    @Volatile
    private var isLaunched = false
    /**
     * Period in milliseconds between PositionTimerTask runs; startUpdating converts it to Long for
     * Timer.schedule.
     */
    private val REFRESH_INTERVAL_MS = 1000
    /**
     * When null, performCloseMedia falls back to sending Command.HOME instead of closing a
     * session.
     */
    internal var launchSession: LaunchSession? = null

    /**
     * Convert ConnectableDevice of Connectsdk library to Device model
     */

    internal fun deviceConverter(d: ConnectableDevice): Device {
        // Always tags the result as GARRALIA, whatever the entry's service class, and turns a null
        // manufacturer, model number or model name into an empty string.
        return Device(
            d.id,
            d.friendlyName,
            DeviceType.GARRALIA,
            d.ipAddress,
            d.getPort(),
            d.manufacturer ?: "",
            d.getServiceClass(),
            d.modelNumber ?: "",
            d.modelName ?: "",
            d.toJSONObject(),
        )
    }

    /**
     * Only a CastService entry at that address matches, so a DIAL entry for the same TV is
     * skipped; with no match it returns a new empty ConnectableDevice instead of null, so callers
     * cannot detect failure by a null check.
     */
    internal fun getDeviceToConnect(ipAddress: String): ConnectableDevice {
        return listDevice.find { it.ipAddress == ipAddress && it.getServiceClass() == "CastService" }
            ?: ConnectableDevice()
    }

    private fun getQuery(params: List<NameValuePair>): String {
        val builder = StringBuilder()
        var first = true
        for (pair in params) {
            if (first) {
                first = false
            } else {
                builder.append("&")
            }
            builder.append(URLEncoder.encode(pair.name, "UTF-8"))
            builder.append("=")
            builder.append(URLEncoder.encode(pair.value, "UTF-8"))
        }
        return builder.toString()
    }

    /**
     * Closes the current launch session if there is one, otherwise falls back to
     * postCommand(Command.HOME).
     */
    internal fun performCloseMedia() {
        if (launchSession == null) {
            postCommand(Command.HOME)
        } else {
            // Both callbacks clear launchSession, so after a close attempt, successful or not, the
            // next call takes the HOME path.
            launchSession?.close(object : ResponseListener<Any> {
                override fun onSuccess(`object`: Any?) {
                    launchSession = null
                }

                override fun onError(error: ServiceCommandError?) {
                    launchSession = null
                }
            })
        }
    }

    /**
     * Set the Flutter API
     */
    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }

    /**
     * Initialise discovering process
     */
    fun initContext(context: Context) {
        // Passing applicationContext keeps the manager from holding a shorter-lived Activity
        // context.
        if (wasInitialized) return
        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    /**
     * Destroy discovering process
     */
    fun onDestroy() {
        // The timer is stopped first so no position polling continues after discovery and the
        // repository are shut down.
        stopUpdating()
        DiscoveryManager.getInstance().stop()
    }

    /**
     * stop discovering
     */
    fun stopDiscover() {
        // Unlike onDestroy, this leaves the position timer running.
        DiscoveryManager.getInstance().stop()
    }

    /**
     * Discover device
     */
    fun discover(
        deviceType: DeviceType,
        services: Map<String, String>
    ): Observable<Device> {
        //Register service;
        registerDeviceService(deviceType, services)

        // Resetting here, before the Observable exists, means getDeviceToConnect finds nothing
        // until the new discovery has repopulated listDevice.
        garraliaDeviceCount = 0
        listDevice.clear()

        // Observable.create is cold: DiscoverOnSubscribe does its work only when subscribed, and
        // again for each subscriber.
        return Observable.create(DiscoverOnSubscribe(this))
    }

    /**
     * Stays -1 until durationListener receives a duration.
     */
    internal var totalMilliSeconds: Long = -1
    // Playing
    private var mPlayState = MediaControl.PlayStateStatus.Idle
    private var isPlaying = true
    /**
     * After getMute, this holds the value the next MUTE press should send. For example, a TV
     * reporting mute=false sets it to true, MUTE sends setMute(true), and success flips it to
     * false for the next press.
     */
    private var isMute = true

    /**
     * Built once with this repository and reused for every connection attempt.
     */
    internal val localConnectListener: LocalConnectListener = LocalConnectListener(this)


    /**
     * Turns each reported play state into a StateInfo for Flutter, where Buffering counts as
     * playing, and keeps mPlayState current for playPause.
     */
    private val playStateListener: MediaControl.PlayStateListener = object : MediaControl.PlayStateListener {
        override fun onSuccess(playState: MediaControl.PlayStateStatus?) {
            Log.d("LGRepository", "playMedia PlayStateListener success: $playState")
            if (playState != null) {
                mPlayState = playState
                val playInfo = Community.StateInfo().apply {
                    isPlaying =
                        playState == MediaControl.PlayStateStatus.Playing || playState == MediaControl.PlayStateStatus.Buffering
                    isFinish = playState == MediaControl.PlayStateStatus.Finished
                }
                flutterApi?.notifyMediaPlayState(playInfo, PlayStateFinishReply(playInfo))
                // Playing (re)starts the position timer on every Playing report and asks for the
                // duration only if the device advertises MediaControl.Duration; Paused, Idle,
                // Buffering and other states stop the timer.
                when (playState) {
                    MediaControl.PlayStateStatus.Playing -> {
                        startUpdating()
                        if (deviceMediaControl != null && connectedDevice?.hasCapability(MediaControl.Duration) == true) {
                            deviceMediaControl?.getDuration(durationListener)
                        }
                    }

                    // On Finished, polling stops and Flutter later gets totalMilliSeconds and
                    // position of -1 to clear its seek bar.
                    MediaControl.PlayStateStatus.Finished -> {
                        stopUpdating()
                        val seeking = Community.SeekingInfo()
                        seeking.totalMilliSeconds = -1
                        seeking.position = -1
                        // The -1/-1 seeking reset is sent one second later on the main thread,
                        // without blocking the listener's callback thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            flutterApi?.notifyMediaSeeking(seeking, PlayStateSeekingReply)
                        }, 1000)
                    }

                    else -> stopUpdating()
                }
            }
        }

        override fun onError(error: ServiceCommandError?) {
            Log.e("LGRepository", "playMedia PlayStateListener error: ${error?.message}")
        }
    }

    /**
     * Stores the reported length in totalMilliSeconds; a null value or an error leaves the
     * previous value, initially -1, in place.
     */
    private val durationListener: MediaControl.DurationListener = object : MediaControl.DurationListener {
        override fun onSuccess(`object`: Long?) {
            Log.d("LGRepository", "playMedia DurationListener success: $totalMilliSeconds")
            if (`object` != null) {
                totalMilliSeconds = `object`
            }
        }

        override fun onError(error: ServiceCommandError?) {
            Log.e("LGRepository", "playMedia DurationListener error: ${error?.message}")
        }
    }

    /**
     * Acts only in Playing or Paused; in Idle, Buffering, Finished or any other state nothing is
     * sent. mPlayState itself is only updated later by playStateListener.
     */
    private fun playPause() {
        if (mPlayState == MediaControl.PlayStateStatus.Playing) {
            deviceMediaControl?.pause(object : ResponseListener<Any> {
                override fun onSuccess(o: Any?) {
                    isPlaying = false
                }

                override fun onError(serviceCommandError: ServiceCommandError) {}
            })
        } else if (mPlayState == MediaControl.PlayStateStatus.Paused) {
            deviceMediaControl?.play(object : ResponseListener<Any> {
                override fun onSuccess(o: Any) {
                    isPlaying = true
                }

                override fun onError(serviceCommandError: ServiceCommandError) {}
            })
        }
    }

    /**
     * connect device.
     */
     fun connect(device: Device): Single<Boolean> {
        // Nothing connects until the returned Single is subscribed; ConnectOnSubscribe does the
        // work against this repository.
        Log.d("GarraliaRepository", "connect begin device: ${device.marshalled}")

        return Single.create(ConnectOnSubscribe(this, device))

    }

    /**
     * disconnect device
     */
     fun disconnect(device: Device): Single<Boolean> {
        // Succeeds with false, not an error, when nothing is connected or the connected entry has
        // another address.
        return Single.create(object : SingleOnSubscribe<Boolean> {
            override fun subscribe(subscriber: SingleEmitter<Boolean>) {
                // The connection runs through the Cast entry at the device's address
                if (connectedDevice == null || connectedDevice!!.ipAddress != device.address) {
                    subscriber.onSuccess(false)
                    return
                }
                // Listeners are removed before disconnect so callbacks from the closing connection
                // do not reach them.
                connectedDevice!!.listeners.forEach { connectedDevice?.removeListener(it) }
                connectedDevice!!.disconnect()
                subscriber!!.onSuccess(true)
            }
        })
    }

    internal var connectingDevice: ConnectableDevice? = null

    /**
     * Each map key names a class in com.connectsdk.service and each value a class in
     * com.connectsdk.discovery.provider; for example {"DIALService": "SSDPDiscoveryProvider"}
     * loads com.connectsdk.service.DIALService with
     * com.connectsdk.discovery.provider.SSDPDiscoveryProvider. An unknown name throws
     * ClassNotFoundException out of discover before any Observable is made.
     */
    private fun registerDeviceService(deviceType: DeviceType, service: Map<String, String>) {
        if (currentDeviceType == null) {
            val discoveryManager = DiscoveryManager.getInstance()
            // Pairing level ON lets services that need pairing ask for it while connecting.
            discoveryManager.pairingLevel = DiscoveryManager.PairingLevel.ON

            // An empty map falls back to Cast alone.
            if (service.isEmpty()) {
                DiscoveryManager.getInstance().registerDeviceService(
                    Class.forName("com.connectsdk.service.CastService") as Class<DeviceService>,
                    Class.forName("com.connectsdk.discovery.provider.CastDiscoveryProvider") as Class<DiscoveryProvider>
                )
            } else {
                service.forEach {
                    DiscoveryManager.getInstance().registerDeviceService(
                        Class.forName("com.connectsdk.service.${it.key}") as Class<DeviceService>,
                        Class.forName("com.connectsdk.discovery.provider.${it.value}") as Class<DiscoveryProvider>
                    )
                }
            }
        }
        // Updated on every call, so once set, later calls skip registration.
        currentDeviceType = deviceType
    }

    fun sendCommand(codeSet: String, code: String, action: String) {
        // Runs the suspend sendCommandRemote on GlobalScope, so it is not tied to any lifecycle
        // and the caller gets no result or error.
        GlobalScope.launch {
            sendCommandRemote(codeSet, code, action)
        }
    }

    /**
     * Must run after a device connects: it caches every capability, asks for the current volume
     * through VolumeListener and subscribes playStateListener, which drives the position timer.
     */
    internal fun setUpServices(device: ConnectableDevice) {
        deviceTVControl = device.getCapability(TVControl::class.java)
        devicePowerControl = device.getCapability(PowerControl::class.java)
        deviceKeyControl = device.getCapability(KeyControl::class.java)
        deviceVolumeControl = device.getCapability(VolumeControl::class.java)
        deviceVolumeControl?.getVolume(VolumeListener(this))
        deviceLauncher = device.getCapability(Launcher::class.java)
        deviceMediaControl = device.getCapability(MediaControl::class.java)
        deviceMediaPlayer = device.getCapability(MediaPlayer::class.java)
        deviceTextInputControl = device.getCapability(TextInputControl::class.java)
        deviceWebAppLauncher = device.getCapability(WebAppLauncher::class.java)

        deviceMediaControl?.subscribePlayState(playStateListener)
        // The mute state read here seeds isMute, which postCommand(MUTE) relies on.
        deviceVolumeControl?.getMute(object : VolumeControl.MuteListener {
            override fun onSuccess(mute: Boolean?) {
                mute?.let {
                    isMute = !it
                }
            }

            override fun onError(error: ServiceCommandError?) {

            }
        })
    }

    /**
     * Replaces any running timer so only one PositionTimerTask polls, starting at once and
     * repeating every REFRESH_INTERVAL_MS.
     */
    private fun startUpdating() {
        if (refreshTimer != null) {
            refreshTimer?.cancel()
            refreshTimer = null
        }
        refreshTimer = Timer()
        refreshTimer?.schedule(PositionTimerTask(this), 0, REFRESH_INTERVAL_MS.toLong())
    }

    /**
     * Does nothing when no timer exists, so calling it repeatedly is harmless.
     */
    private fun stopUpdating() {
        if (refreshTimer == null) {
            return
        }
        refreshTimer?.cancel()
        refreshTimer = null
    }

    fun postCommand(command: Command) {
        Log.i("ChromeCastRepository", "postCommand ${command.cmd}")

        // Shared only by VOLUME_UP and VOLUME_DOWN; PLAY, PAUSE and MUTE have their own listeners,
        // each with its own reply object, so Flutter gets the same press_remote_fail error from
        // different sources.
        val commandListener = object : ResponseListener<Any> {
            override fun onSuccess(o: Any?) {
                Log.i("ChromeCastRepository", "postCommand success")
            }

            override fun onError(serviceCommandError: ServiceCommandError?) {
                Log.d("ChromeCastRepository", serviceCommandError?.message.toString())
                val err = Community.ConnectionError().apply {
                    category = "press_remote_fail"
                    serviceCommandError?.let {
                        cause = it.message
                    }
                    if (connectedDevice != null) {
                        device = connectedDevice!!.toDTODevice().toCommunityDevice()
                        serviceType = connectedDevice!!.getServiceClass()
                    }
                }
                flutterApi?.notifyConnectionError(err, PostCommandListenerErrorReply)
            }
        }

        // Commands without a branch here fall into the empty else and are ignored, and a missing
        // capability makes a listed command a no-op.
        when (command) {
            Command.VOLUME_UP -> {
                deviceVolumeControl?.volumeUp(commandListener)
            }

            Command.VOLUME_DOWN -> deviceVolumeControl?.volumeDown(commandListener)
            Command.PLAY -> deviceMediaControl?.play(object : ResponseListener<Any?> {
                override fun onError(e: ServiceCommandError?) {
                    Log.d("ChromeCastRepository", e?.message.toString())
                    val err = Community.ConnectionError().apply {
                        category = "press_remote_fail"
                        e?.let {
                            cause = it.message
                        }
                        if (connectedDevice != null) {
                            device = connectedDevice!!.toDTODevice().toCommunityDevice()
                            serviceType = connectedDevice!!.getServiceClass()
                        }
                    }
                    flutterApi?.notifyConnectionError(err, PlayErrorReply)
                }

                override fun onSuccess(response: Any?) {
                    Log.i("ChromeCastRepository", "Sucesssssss")
                    // Only isPlaying changes here; mPlayState waits for the play-state
                    // subscription.
                    isPlaying = true
                }
            })
            Command.PAUSE -> deviceMediaControl?.pause(object : ResponseListener<Any?>{
                override fun onError(e: ServiceCommandError?) {
                    Log.d("ChromeCastRepository", e?.message.toString())
                    val err = Community.ConnectionError().apply {
                        category = "press_remote_fail"
                        e?.let {
                            cause = it.message
                        }
                        if (connectedDevice != null) {
                            device = connectedDevice!!.toDTODevice().toCommunityDevice()
                            serviceType = connectedDevice!!.getServiceClass()
                        }
                    }
                    flutterApi?.notifyConnectionError(err, PauseErrorReply)
                }

                override fun onSuccess(response: Any?) {
                    Log.i("ChromeCastRepository", "Sucesssssss")
                    isPlaying = false
                }
            })
            Command.PLAY_PAUSE -> playPause()
            // Sends the current isMute value and flips it only on success, so a failed press
            // leaves the next press sending the same value.
            Command.MUTE ->  deviceVolumeControl?.setMute(isMute, object : ResponseListener<Any?>{
                override fun onError(e: ServiceCommandError?) {
                    val err = Community.ConnectionError().apply {
                        category = "press_remote_fail"
                        e?.let {
                            cause = it.message
                        }
                        if (connectedDevice != null) {
                            device = connectedDevice!!.toDTODevice().toCommunityDevice()
                            serviceType = connectedDevice!!.getServiceClass()
                        }
                    }
                    flutterApi?.notifyConnectionError(err, MuteErrorReply)
                }

                override fun onSuccess(response: Any?) {
                    isMute = !isMute
                }
            })

            else -> {}
        }
    }

    /**
     * Cold like the other Observables: CloseMediaOnSubscribe runs once per subscription.
     */
    fun closeMedia(): Observable<Boolean> {
        return Observable.create(CloseMediaOnSubscribe(this))
    }


    /**
     * Play a media item.
     *
     * @param url         Media item url.
     * @param mimeType    Media item mime type.
     * @param title       Media item title.
     * @param description Media item description.
     * @param icon        Media item icon url.
     * @param shouldLoop  Whether the media item should be repeated or not.
     */
    fun playMedia(
        url: String,
        mimeType: String,
        title: String,
        description: String,
        icon: String,
        shouldLoop: Boolean,
        inPlaylist: Boolean? = false
    ): Observable<Boolean> {
        // Stops position polling at once, before the new item is even subscribed, so the previous
        // item's positions are not reported while the new one loads.
        stopUpdating()
        return Observable.create(
            PlayMediaOnSubscribe(
                this,
                inPlaylist,
                url,
                mimeType,
                title,
                description,
                icon,
                shouldLoop
            )
        )
    }

    /**
     * Seek.
     * @param position Seek position.
     */

    fun seek(position: Long) {
        Log.d("LGRepository", "seek position: $position")
        // The position is passed to the device unchanged, and nothing happens when no MediaControl
        // capability was found.
        deviceMediaControl?.seek(position, SeekResponseListener())
    }

    fun sendText(text: String?) {
        // A null text is sent as an empty string instead of being skipped.
        if (text == null) {
            deviceTextInputControl?.sendText("")
        } else {
            deviceTextInputControl?.sendText(text)
        }
    }

    fun setVolume(percent: Float) {
        // Forwards percent unchanged; with no VolumeControl capability the call does nothing.
        deviceVolumeControl?.setVolume(percent, SetVolumeResponseListener())
    }
}
