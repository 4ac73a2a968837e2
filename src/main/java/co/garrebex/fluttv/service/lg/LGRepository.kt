/*
 * Drives discovery, connection and remote control of TVs through the Connect SDK, and reports
 * results to the Flutter side through Community.Api. initContext initializes the DiscoveryManager
 * that registerDeviceService, discover, stopDiscover and onDestroy later fetch with getInstance().
 * Once a device is connected, setUpServices caches its capability objects in fields, and
 * postCommand, seek, sendText and the media methods dispatch through those fields. Each of those
 * calls uses ?., so it does nothing when the device lacks the capability. The
 * Connect/Discover/Play/Close helper subscribers receive this repository and read or write its
 * shared fields (connectedDevice, connectingDevice, launchSession, the capabilities), and
 * playStateListener drives a one-second Timer that reports playback progress.
 */
package co.garrebex.fluttv.service.lg

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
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
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleOnSubscribe


import java.util.Locale
import java.util.Timer

/**
 * @property flutterApi the plugin will assign value to this when get from [setFlutterApi] function of plugin
 */
class LGRepository(val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>, internal val listDevice: MutableList<ConnectableDevice>) {
    /**
     * Written by registerDeviceService on every call; while it is null the next call performs the
     * SDK registration, and once it is set, later calls skip registration.
     */
    private var currentDeviceType: DeviceType? = null
    /**
     * Device that disconnect, command error reports and the broadcast methods act on; disconnect
     * matches it to a Device by comparing ipAddress with Device.address.
     */
    var connectedDevice: ConnectableDevice? = null
    /**
     * Device being paired; sendPairKey forwards the key only to this one.
     */
    var connectingDevice: ConnectableDevice? = null
    var deviceMediaControl: MediaControl? = null
    /**
     * The capability fields below are filled by setUpServices; any the device lacks stay null, and
     * calls through them then silently do nothing.
     */
    private var deviceTVControl: TVControl? = null
    var deviceKeyControl: KeyControl? = null
    private var devicePowerControl: PowerControl? = null
    var deviceLauncher: Launcher? = null
    var deviceMediaPlayer: MediaPlayer? = null
    /**
     * Session of launched media or browser; performCloseMedia and stopBroadcast close and clear
     * it, and fall back to HOME or BACK key presses when it is null.
     */
    var launchSession: LaunchSession? = null

    private var deviceTextInputControl: TextInputControl? = null
    var searchSession: LaunchSession? = null

    /**
     * Guards initContext so DiscoveryManager.init runs at most once per repository.
     */
    private var wasInitialized = false
    private var deviceVolumeControl: VolumeControl? = null
    /**
     * Non-null only while progress updates run: startUpdating replaces it, stopUpdating cancels
     * and clears it.
     */
    private var refreshTimer: Timer? = null
    /**
     * Period in milliseconds for StartUpdatingTimerTask, so progress is refreshed once a second.
     */
    private val REFRESH_INTERVAL_MS = 1000
    /**
     * Last state reported by playStateListener; playPause reads it, and the initial Idle makes
     * PLAY_PAUSE do nothing until a state arrives.
     */
    private var mPlayState = MediaControl.PlayStateStatus.Idle
    /**
     * Stays -1 until durationListener receives a non-null duration, then keeps the last value
     * received.
     */
    var totalMilliSeconds: Long = -1

    /**
     * Null until setFlutterApi; every notify call goes through ?., so events raised before that
     * are dropped.
     */
    internal var flutterApi: Community.Api? = null

    /**
     * Value the next MUTE command passes to setMute; it flips after each successful MUTE.
     * setUpServices sets it to the opposite of the TV's state, e.g. TV reports muted=false, so
     * isMute=true and MUTE sends setMute(true).
     */
    private var isMute = true
    private var isPlaying = true
    /**
     * Gets this repository so connection callbacks can update its fields.
     */
    val localConnectListener = LocalConnectListener(this)
    /**
     * Requested only when playback reaches Playing and the device reports MediaControl.Duration; a
     * null duration leaves totalMilliSeconds unchanged.
     */
    private val durationListener = object : MediaControl.DurationListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("LGRepository", "playMedia DurationListener error: ${error?.message}")
        }

        override fun onSuccess(duration: Long?) {
            Log.d("LGRepository", "playMedia DurationListener success: $totalMilliSeconds")
            if (duration != null) {
                totalMilliSeconds = duration
            }
        }
    }

    /**
     * Forwards each non-null play state to Flutter and starts or stops progress updates; null
     * states are ignored entirely.
     */
    val playStateListener = object : MediaControl.PlayStateListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("LGRepository", "playMedia PlayStateListener error: ${error?.message}")
        }

        override fun onSuccess(playState: MediaControl.PlayStateStatus?) {
            Log.d("LGRepository", "playMedia PlayStateListener success: $playState")
            if (playState != null) {
                mPlayState = playState
                val stateInfo = Community.StateInfo()
                // Buffering counts as playing as well, so both Playing and Buffering give
                // isPlaying = true.
                stateInfo.isPlaying =
                    playState == MediaControl.PlayStateStatus.Playing || playState == MediaControl.PlayStateStatus.Buffering
                stateInfo.isFinish = playState == MediaControl.PlayStateStatus.Finished
                flutterApi?.notifyMediaPlayState(stateInfo, MediaPlayStateCallback(stateInfo))
                // Playing (re)starts the timer and asks again for the duration; Finished stops it
                // and sends -1/-1 seek info; every other state, Buffering included, just stops
                // updates.
                when (playState) {
                    MediaControl.PlayStateStatus.Playing -> {
                        startUpdating()
                        if (deviceMediaControl != null && connectedDevice?.hasCapability(MediaControl.Duration) == true) {
                            deviceMediaControl?.getDuration(durationListener)
                        }
                    }
                    MediaControl.PlayStateStatus.Finished -> {
                        stopUpdating()
                        val seekingInfo = Community.SeekingInfo()
                        // -1 for both length and position marks that there is no media position
                        // left to show.
                        seekingInfo.totalMilliSeconds = -1
                        seekingInfo.position = -1
                        // Sent one second later on the main thread, without blocking this callback.
                        Handler(Looper.getMainLooper()).postDelayed({
                            flutterApi?.notifyMediaSeeking(seekingInfo, StartUpdatingSeekReply)
                        }, 1000L)
                    }
                    else -> {
                        stopUpdating()
                    }
                }
            }
        }
    }

    /**
     * Passes the application context, so the SDK singleton does not hold on to the caller's
     * Activity.
     */
    fun initContext(context: Context) {
        if (wasInitialized) return

        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }

    /**
     * Nothing happens until the Single is subscribed; ConnectOnSubscribe does the work.
     */
    fun connect(device: Device): Single<Boolean> {
        Log.d("LGRepository", "connect begin device: ${device.marshalled}")

        return Single.create<Boolean>(ConnectOnSubscribe(this, device))
    }

    /**
     * Emits false without touching anything when no device is connected or its IP differs from
     * device.address; otherwise removes every listener, then disconnects and emits true at once,
     * without waiting for the TV to confirm.
     */
    fun disconnect(device: Device): Single<Boolean> {
        return Single.create(SingleOnSubscribe { emitter ->
            if (connectedDevice == null || connectedDevice?.ipAddress != device.address) {
                // No such device is connected, so there is nothing to disconnect.
                emitter.onSuccess(false)
                return@SingleOnSubscribe
            }

            //remove listeners
            connectedDevice?.listeners?.forEach { listener ->
                connectedDevice?.removeListener(listener)
            }

            //disconnect device
            connectedDevice?.disconnect()

            emitter.onSuccess(true)
        })
    }

    /**
     * Sets DeviceType.LG only when isLGDevice passes; any other device keeps the type toDTODevice
     * gave it.
     */
    fun deviceConverter(device: ConnectableDevice): Device {
        val isLGDevice = isLGDevice(device)
        val converted = device.toDTODevice()
        if (isLGDevice) {
            converted.deviceType = DeviceType.LG
        }
        return converted
    }

    /**
     * Most commands share responseListener, which reports a "press_remote_fail" ConnectionError
     * with the SDK message and device details. PLAY, PAUSE and MUTE use their own listeners so
     * success can update state. A missing capability sends nothing and reports no error.
     */
    fun postCommand(command: Command) {
        val responseListener = object : ResponseListener<Any> {
            override fun onError(error: ServiceCommandError?) {
                val errorInfo = Community.ConnectionError()
                errorInfo.category = "press_remote_fail"
                // cause is set only when the SDK error carries a message.
                error?.message?.let { errorInfo.cause = it }
                connectedDevice?.let {
                    // Device and service type are added only while a device is connected.
                    errorInfo.device = it.toDTODevice().toCommunityDevice()
                    errorInfo.serviceType = it.getServiceClass()
                }
                flutterApi?.notifyConnectionError(errorInfo, PostCommandOnErrorReply)
            }

            override fun onSuccess(response: Any?) {
                Log.i("ChromeCastRepository", "postCommand success")
            }
        }
        when (command) {
            Command.PLAY -> deviceMediaControl?.play(
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        val errorInfo = Community.ConnectionError()
                        errorInfo.category = "press_remote_fail"
                        error?.message?.let { errorInfo.cause = it }
                        connectedDevice?.let {
                            errorInfo.device = it.toDTODevice().toCommunityDevice()
                            errorInfo.serviceType = it.getServiceClass()
                        }
                        flutterApi?.notifyConnectionError(errorInfo, PostCommandOnErrorReply)
                    }

                    override fun onSuccess(`object`: Any?) {
                        isPlaying = true
                    }
                }
            )
            // Chooses pause or play from mPlayState, and its failures are not reported to Flutter.
            Command.PLAY_PAUSE -> playPause()
            Command.PAUSE -> deviceMediaControl?.pause(
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        val errorInfo = Community.ConnectionError()
                        errorInfo.category = "press_remote_fail"
                        error?.message?.let { errorInfo.cause = it }
                        connectedDevice?.let {
                            errorInfo.device = it.toDTODevice().toCommunityDevice()
                            errorInfo.serviceType = it.getServiceClass()
                        }
                        flutterApi?.notifyConnectionError(errorInfo, PostCommandOnErrorReply)
                    }

                    override fun onSuccess(`object`: Any?) {
                        isPlaying = false
                    }
                }
            )
            Command.ENTER -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.ENTER, responseListener)
            Command.UP -> deviceKeyControl?.up(responseListener)
            Command.LEFT -> deviceKeyControl?.left(responseListener)
            Command.DOWN -> deviceKeyControl?.down(responseListener)
            Command.RIGHT -> deviceKeyControl?.right(responseListener)
            Command.HOME -> deviceKeyControl?.home(responseListener)
            // Because isMute flips only on success, successive presses alternate between muting
            // and unmuting; a failed press repeats the same value next time.
            Command.MUTE -> deviceVolumeControl?.setMute(isMute,
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        val errorInfo = Community.ConnectionError()
                        errorInfo.category = "press_remote_fail"
                        error?.message?.let { errorInfo.cause = it }
                        connectedDevice?.let {
                            errorInfo.device = it.toDTODevice().toCommunityDevice()
                            errorInfo.serviceType = it.getServiceClass()
                        }
                        flutterApi?.notifyConnectionError(errorInfo, PostCommandOnErrorReply)
                    }

                    override fun onSuccess(`object`: Any?) {
                        isMute = !isMute
                    }
                }
            )
            Command.SEEK_BACKWARD -> deviceMediaControl?.rewind(responseListener)
            Command.SEEK_FORWARD -> deviceMediaControl?.fastForward(responseListener)
            // POWER only turns the TV off; there is no power-on path here.
            Command.POWER -> devicePowerControl?.powerOff(responseListener)
            Command.VOLUME_UP -> deviceVolumeControl?.volumeUp(responseListener)
            Command.VOLUME_DOWN -> deviceVolumeControl?.volumeDown(responseListener)
            Command.CH_UP -> deviceTVControl?.channelUp(responseListener)
            Command.CH_DOWN -> deviceTVControl?.channelDown(responseListener)
            Command.BACK -> deviceKeyControl?.back(responseListener)
            Command.OK -> deviceKeyControl?.ok(responseListener)
            // KEY_3D and KEY_SMART both go through set3DEnabled, with true and false respectively.
            Command.KEY_3D -> deviceTVControl?.set3DEnabled(true, responseListener)
            Command.KEY_SMART -> deviceTVControl?.set3DEnabled(false, responseListener)
            Command.KEY_RED -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.RED, responseListener)
            Command.KEY_GREEN -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.GREEN, responseListener)
            Command.KEY_YELLOW -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.YELLOW, responseListener)
            Command.KEY_BLUE -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.BLUE, responseListener)
            Command.KEY_NUMBER_0 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_0, responseListener)
            Command.KEY_NUMBER_1 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_1, responseListener)
            Command.KEY_NUMBER_2 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_2, responseListener)
            Command.KEY_NUMBER_3 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_3, responseListener)
            Command.KEY_NUMBER_4 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_4, responseListener)
            Command.KEY_NUMBER_5 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_5, responseListener)
            Command.KEY_NUMBER_6 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_6, responseListener)
            Command.KEY_NUMBER_7 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_7, responseListener)
            Command.KEY_NUMBER_8 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_8, responseListener)
            Command.KEY_NUMBER_9 -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.NUM_9, responseListener)
            // Commands not listed here fall into the empty else and are ignored.
            Command.KEY_MENU -> deviceKeyControl?.sendKeyCode(KeyControl.KeyCode.MENU, responseListener)
            else -> {
            }
        }
    }

    /**
     * Stops the progress timer, then discovery; the connected device and its listeners are left as
     * they are.
     */
    fun onDestroy() {
        stopUpdating()
        DiscoveryManager.getInstance().stop()
    }

    /**
     * Only the first call registers anything; later calls, of any type, only update
     * currentDeviceType. Class.forName throws ClassNotFoundException for an unknown name, and
     * services registered before the failing entry stay registered.
     */
    @Throws(ClassNotFoundException::class)
    fun registerDeviceService(deviceType: DeviceType, serviceList: Map<String, String>) {
        if (currentDeviceType == null) {
            when (deviceType) {
                DeviceType.LG -> {
                    DiscoveryManager.getInstance().pairingLevel =
                        DiscoveryManager.PairingLevel.ON
                    // An empty map falls back to WebOSTVService found through
                    // SSDPDiscoveryProvider.
                    if (serviceList.isEmpty()) {
                        DiscoveryManager.getInstance().registerDeviceService(
                            Class.forName("com.connectsdk.service.WebOSTVService") as Class<DeviceService>,
                            Class.forName("com.connectsdk.discovery.provider.SSDPDiscoveryProvider") as Class<DiscoveryProvider>
                        )
                    } else {
                        // Each key is a class name under com.connectsdk.service and its value a
                        // provider under com.connectsdk.discovery.provider. For example,
                        // "WebOSTVService" to "SSDPDiscoveryProvider" resolves to the same pair as
                        // the empty-map default.
                        serviceList.forEach {
                            DiscoveryManager.getInstance().registerDeviceService(
                                Class.forName("com.connectsdk.service." + it.key) as Class<DeviceService>,
                                Class.forName("com.connectsdk.discovery.provider." + it.value) as Class<DiscoveryProvider>
                            )
                        }
                    }
                }
                else -> {
                    // Non-LG types use pairing ON plus the SDK's default set of device types.
                    DiscoveryManager.getInstance().pairingLevel =
                        DiscoveryManager.PairingLevel.ON
                    DiscoveryManager.getInstance().registerDefaultDeviceTypes()
                }
            }
        }
        // Recorded even when registration was skipped, so it holds the last requested type while
        // the registered services stay those of the first call.
        currentDeviceType = deviceType
    }

    /**
     * Discovery starts only when the Observable is subscribed; DiscoverOnSubscribe does the work
     * using this repository's fields.
     */
    fun discover(deviceType: DeviceType, servicesMap: Map<String, String>): Observable<Device> {
        return Observable.create(DiscoverOnSubscribe(this, deviceType, servicesMap))
    }

    fun listChannel(): Observable<List<Any>> {
        // Logs the device list at call time, not at subscription.
        Log.d("LGRepository", "listChannel : listDevice $listDevice")
        return Observable.create(object : ObservableOnSubscribe<List<Any>> {
            override fun subscribe(emitter: ObservableEmitter<List<Any>>) {
                Log.d("LGRepository", "launcher = $deviceLauncher")
                // Without a launcher there is no app list, and the stream completes with none.
                deviceLauncher?.let {
                    // ChannelListCallback gets the emitter and delivers the app list to it.
                    it.getAppList(ChannelListCallback(emitter))
                } ?: emitter.onComplete()
            }
        })
    }

    /**
     * OpenChannelSubscriber does the work on subscribe, using this repository's launcher and
     * session fields.
     */
    fun openChannel(channelID: String): Observable<Boolean> {
        return Observable.create(OpenChannelSubscriber(this, channelID))
    }

    /**
     * Without a session the TV is sent HOME instead; with one, the session is closed and cleared
     * whether the close succeeds or fails.
     */
    fun performCloseMedia() {
        if (launchSession == null) {
            postCommand(Command.HOME)
        } else {
            launchSession?.close(
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        launchSession = null
                    }

                    override fun onSuccess(`object`: Any?) {
                        launchSession = null
                    }
                }
            )
        }
    }

    /**
     * Subscribes a new SendTextListener on every call before sending; a null input is sent as
     * empty text.
     */
    fun sendText(inputString: String?) {
        deviceTextInputControl?.subscribeTextInputStatus(SendTextListener())
        if (inputString == null) {
            deviceTextInputControl?.sendText("")
        } else {
            deviceTextInputControl?.sendText(inputString)
        }
    }

    /**
     * The position is passed through unchanged, and SeekListener handles the result.
     */
    fun seek(position: Long) {
        Log.d("LGRepository", "seek position: $position")
        deviceMediaControl?.seek(position, SeekListener())
    }

    /**
     * CloseMediaOnSubscribe performs the close when the Observable is subscribed.
     */
    fun closeMedia(): Observable<Boolean> {
        return Observable.create(CloseMediaOnSubscribe(this))
    }

    /**
     * Progress updates stop before new media is sent and resume only when playStateListener next
     * reports Playing; inPlaylist defaults to false and may be null.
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
        stopUpdating()

        return Observable.create(
            PlayMediaSubscriber(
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
     * Does nothing when no device is being paired.
     */
    fun sendPairKey(key: String) {
        Log.d("LGRepository", "sendPairingKey")
        connectingDevice?.sendPairingKey(key)
    }

    /**
     * Only Playing leads to pause and only Paused leads to play; other states such as Idle,
     * Buffering or Finished send nothing.
     */
    private fun playPause() {
        if (mPlayState == MediaControl.PlayStateStatus.Playing) {
            deviceMediaControl?.pause(
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        //TODO: Not implement
                    }

                    override fun onSuccess(`object`: Any?) {
                        isPlaying = false
                    }
                }
            )
        } else if (mPlayState == MediaControl.PlayStateStatus.Paused) {
            deviceMediaControl?.play(
                object : ResponseListener<Any> {
                    override fun onError(error: ServiceCommandError?) {
                        //TODO: Not implement
                    }

                    override fun onSuccess(`object`: Any?) {
                        isPlaying = true
                    }
                }
            )
        }
    }

    /**
     * Hands the same PairSubscriber instance to every call, without this repository or the device.
     */
    fun pair(device: Device): Observable<Void> {
        return Observable.create(PairSubscriber)
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so a fresh one is made each time.
     * Cancelling the old one first keeps a single StartUpdatingTimerTask running even when Playing is
     * reported repeatedly.
     */
    private fun startUpdating() {
        if (refreshTimer != null) {
            refreshTimer?.cancel()
            refreshTimer = null
        }
        refreshTimer = Timer()
        // The first run happens at once (delay 0), then every REFRESH_INTERVAL_MS.
        refreshTimer?.schedule(
            StartUpdatingTimerTask(this),
            0,
            REFRESH_INTERVAL_MS.toLong()
        )
    }

    /**
     * Returns early when no timer runs, so calling it repeatedly or before any playback has no
     * effect.
     */
    private fun stopUpdating() {
        if (refreshTimer == null) {
            return
        }
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * Replaces every capability field from the given device, so capabilities it lacks become null
     * even if a previous device had them.
     */
    fun setUpServices(device: ConnectableDevice) {
        deviceTVControl = device.getCapability(TVControl::class.java)
        devicePowerControl = device.getCapability(PowerControl::class.java)
        deviceKeyControl = device.getCapability(KeyControl::class.java)
        deviceVolumeControl = device.getCapability(VolumeControl::class.java)
        // The current volume is read once here, and SetUpServicesVolumeListener receives this
        // repository.
        deviceVolumeControl?.getVolume(SetUpServicesVolumeListener(this))
        deviceLauncher = device.getCapability(Launcher::class.java)
        deviceMediaControl = device.getCapability(MediaControl::class.java)
        deviceMediaPlayer = device.getCapability(MediaPlayer::class.java)
        deviceTextInputControl = device.getCapability(TextInputControl::class.java)

        // The mute result sets isMute (see its field); errors leave the previous value.
        deviceVolumeControl?.getMute(
            object : VolumeControl.MuteListener {
                override fun onError(error: ServiceCommandError?) {
                    //TODO: Not implement
                }

                override fun onSuccess(muted: Boolean?) {
                    if (muted != null) {
                        isMute = !muted
                    }
                }
            }
        )
    }

    /**
     * The value is passed to the SDK as given, and SetVolumeListener handles the outcome.
     */
    fun setVolume(volume: Float) {
        deviceVolumeControl?.setVolume(volume, SetVolumeListener())
    }

    /**
     * Both conditions must hold: the service class is WebOSTVService and the manufacturer,
     * lowercased with Locale.ROOT, contains "lg". E.g. "LG Electronics" gives true, a null
     * manufacturer gives false. Locale.ROOT keeps lowercasing independent of the phone's language.
     */
    internal fun isLGDevice(device: ConnectableDevice): Boolean {
        val serviceClass = device.getServiceClass()
        if (serviceClass == "WebOSTVService" && (device.manufacturer?.lowercase(Locale.ROOT)
                ?.contains("lg") == true)
        ) {
            return true
        }
        return false
    }

    /**
     * Opens the URL in the TV browser only while a device is connected, and keeps the returned
     * session so stopBroadcast can close it; errors are only logged.
     */
    fun connectBroadcast(url: String) {
        if (connectedDevice != null && connectedDevice?.isConnected == true) {
            connectedDevice?.launcher?.launchBrowser(
                url,
                object : Launcher.AppLaunchListener {
                    override fun onError(error: ServiceCommandError?) {
                        Log.d("LGRepository", "connectBroadcast : ${error?.message}")
                    }

                    override fun onSuccess(`object`: LaunchSession?) {
                        launchSession = `object`
                    }
                }
            )
        }
    }

    /**
     * Connected with a session: closes the app, clearing the session on success and pressing BACK
     * on failure. Connected-or-not with no session: presses BACK. Session present but device
     * disconnected: nothing happens.
     */
    fun stopBroadcast() {
        if (connectedDevice != null && connectedDevice?.isConnected == true && launchSession != null) {
            connectedDevice?.launcher?.closeApp(launchSession, object : ResponseListener<Any> {
                override fun onError(error: ServiceCommandError?) {
                    Log.d("LGRepository", "connectBroadcast : ${error?.message}")
                    postCommand(Command.BACK)
                }

                override fun onSuccess(`object`: Any?) {
                    launchSession = null
                }
            })
        } else if (connectedDevice != null && launchSession == null) {
            postCommand(Command.BACK)
        }
    }

    fun isSupportBrowser(): Boolean {
        // True only when the device reports the browser-with-params launcher capability and is
        // currently connected.
        return connectedDevice?.hasCapability("Launcher.Browser.Params") == true && connectedDevice?.isConnected == true
    }

    /**
     * Stops discovery only; registered services and currentDeviceType stay as they are.
     */
    fun stopDiscover() {
        DiscoveryManager.getInstance().stop()
    }
}
