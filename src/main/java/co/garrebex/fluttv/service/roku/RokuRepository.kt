/*
 * Wraps Connect SDK discovery, connection and device capabilities for a Roku target, and exposes
 * them as Rx Observables and Singles that do nothing until subscribed. Most streams hand the work
 * to OnSubscribe classes, which get this repository and read or write its shared fields:
 * connectedDevice, launchSession and the capability fields. initContext has to run before any
 * DiscoveryManager.getInstance() call, and registerDeviceService comes before discovery.
 * setUpServices must run for a connected device before remote, text and media commands do
 * anything. Key presses go either through a capability object or as a raw HTTP POST to the
 * connected device, and command failures are reported to Flutter through flutterApi.
 */
package co.garrebex.fluttv.service.roku

import android.content.Context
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
import com.connectsdk.service.capability.TextInputControl
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Single

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The suppression covers the Class.forName(...) casts to Class<DeviceService> and
 * Class<DiscoveryProvider> in registerDeviceService.
 */
@Suppress("UNCHECKED_CAST")
class RokuRepository(
    val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>,
    internal val listDevice: MutableList<ConnectableDevice>
) {
    /**
     * The target of disconnect, the host and port for sendHttp, and the device named in
     * postCommand error reports.
     */
    internal var connectedDevice: ConnectableDevice? = null

    /**
     * Makes initContext a one-time step, so DiscoveryManager.init runs at most once per
     * repository.
     */
    private var wasInitialized = false
    /**
     * Stays null until the first successful registerDeviceService call, and that call alone
     * registers services.
     */
    private var currentDeviceType: DeviceType? = null
    /**
     * The capability fields stay null until setUpServices fills them, and every command guards its
     * field with ?.run, so a missing capability turns the command into a silent no-op.
     */
    private var deviceKeyControl: KeyControl? = null
    internal var deviceLauncher: Launcher? = null
    private var deviceMediaControl: MediaControl? = null
    internal var deviceMediaPlayer: MediaPlayer? = null
    private var deviceTextInputControl: TextInputControl? = null
    private var deviceVolumeControl: VolumeControl? = null
    /**
     * Cleared by the close listeners; performCloseMedia closes it when present and otherwise falls
     * back to the HOME key.
     */
    internal var launchSession: LaunchSession? = null
    /**
     * While this is null, postCommand drops its error reports.
     */
    internal var flutterApi: Community.Api? = null
    internal val localConnectListener = LocalConnectListener(this)

    /**
     * Only stops discovery; a connected device stays connected.
     */
    fun onDestroy() {
        DiscoveryManager.getInstance().stop()
    }

    /**
     * Each subscription runs a new DiscoverOnSubscribe with the same repository, so discovery
     * starts at subscribe time, not here.
     */
    fun discover(
        deviceType: DeviceType,
        services: Map<String, String>
    ): Observable<Device> {
        return Observable.create(DiscoverOnSubscribe(this, deviceType, services))
    }

    fun connect(device: Device): Single<Boolean> {
        Log.d("RokuRepository", "connect begin device: $device")
        return Single.create(ConnectOnSubscribe(this, device))
    }

    fun disconnect(device: Device): Single<Boolean> {
        // When no device or a different device is connected, the Single gives false.
        return Single.create { emitter ->
            if (connectedDevice == null || connectedDevice!!.equalWith(device).not()) {
                emitter.onSuccess(false)
                return@create
            }
            connectedDevice!!.listeners.forEach {
                connectedDevice?.removeListener(it)
            }

            // Success is emitted right after disconnect() is called, without waiting for any
            // callback from the device.
            connectedDevice!!.disconnect()
            emitter.onSuccess(true)
        }
    }

    /**
     * The device argument is not used; PairOnSubscribe is passed as is, with no repository or
     * device.
     */
    fun pair(device: Device): Observable<Boolean> {
        return Observable.create(PairOnSubscribe)
    }

    fun openBrowser(url: String? = "google.com"): Observable<Boolean> {
        // Values reach the emitter only through OpenBrowserResponseListener, and only when a
        // Launcher capability has been set up.
        return Observable.create { emitter ->
            val listener = OpenBrowserResponseListener(emitter)
            deviceLauncher?.run {
                launchBrowser(url, listener)
            }
        }
    }

    fun openChannel(channelID: String): Observable<Boolean> {
        return Observable.create(OpenChannelOnSubscribe(this, channelID))
    }

    fun listChannel(): Observable<List<Any>> {
        Log.d("RokuRepository", "listChannel : listDevice $listDevice")
        return Observable.create(ListChannelOnSubscribe(this))
    }

    fun openNetflix(contentId: String? = ""): Observable<Boolean> {
        return Observable.create(OpenNetflixOnSubscribe(this, contentId))
    }

    fun openHulu(contentId: String? = ""): Observable<Boolean> {
        return Observable.create(OpenHuluOnSubscribe(this, contentId))
    }

    /**
     * contentId and startTime are passed unchanged to OpenYoutubeOnSubscribe; the defaults are an
     * empty id and a start time of 0.
     */
    fun openYoutube(contentId: String? = "", startTime: Float = 0f): Observable<Boolean> {
        return Observable.create(OpenYoutubeOnSubscribe(this, contentId, startTime))
    }

    fun stopDiscover() {
        DiscoveryManager.getInstance().stop()
    }

    /**
     * Ten commands go to KeyControl or MediaControl. Every other command is sent as a raw keypress
     * over HTTP using command.cmd.
     */
    fun postCommand(command: Command) {
        val responseListener = object : ResponseListener<Any> {
            override fun onSuccess(`object`: Any?) {
                Log.i("ChromeCastRepository", "postCommand success")
            }

            override fun onError(serviceCommandError: ServiceCommandError?) {
                // On failure a ConnectionError with category press_remote_fail is built; the cause
                // and the device details are filled only when they are available.
                val connectionError = Community.ConnectionError()
                connectionError.category = "press_remote_fail"
                if (serviceCommandError != null) {
                    connectionError.cause = serviceCommandError.message
                }
                if (connectedDevice != null) {
                    connectionError.device = connectedDevice!!.toDTODevice().toCommunityDevice()
                    connectionError.serviceType = connectedDevice!!.getServiceClass()
                }
                // The empty callback ignores Flutter's reply.
                flutterApi?.notifyConnectionError(connectionError) {}
            }
        }

        // PLAY_PAUSE always calls play(), whatever the current playback state.
        when (command) {
            Command.LEFT -> deviceKeyControl?.run { left(responseListener) }
            Command.RIGHT -> deviceKeyControl?.run { right(responseListener) }
            Command.UP -> deviceKeyControl?.run { up(responseListener) }
            Command.DOWN -> deviceKeyControl?.run { down(responseListener) }
            Command.OK -> deviceKeyControl?.run { ok(responseListener) }
            Command.BACK -> deviceKeyControl?.run { back(responseListener) }
            Command.HOME -> deviceKeyControl?.run { home(responseListener) }
            Command.PLAY_PAUSE -> deviceMediaControl?.run { play(responseListener) }
            Command.SEEK_BACKWARD -> deviceMediaControl?.run { rewind(responseListener) }
            Command.SEEK_FORWARD -> deviceMediaControl?.run { fastForward(responseListener) }
            else -> sendHttp("keypress", command.cmd)
        }
    }

    /**
     * keyHold and keyRelease send keydown and keyup for the same key string, so a hold started
     * here is ended by keyRelease with the same command.
     */
    fun keyHold(command: Command) {
        sendHttp("keydown", RokuRepositoryKt.getRokuKey(command))
    }

    fun keyRelease(command: Command) {
        sendHttp("keyup", RokuRepositoryKt.getRokuKey(command))
    }

    /**
     * A null text is sent as an empty string; nothing is sent when the device has no
     * TextInputControl.
     */
    fun sendText(text: String?) {
        text?.let { deviceTextInputControl?.sendText(it) } ?: deviceTextInputControl?.sendText("")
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
        // inPlaylist is passed to PlayMediaSubscriber in second place, ahead of url, and may be
        // null.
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

    fun displayImage(url: String, mimeType: String): Observable<Boolean> {
        return Observable.create(DisplayImageOnSubscribe(this, url, mimeType))
    }

    /**
     * Closing happens in CloseMediaOnSubscribe at subscribe time.
     */
    fun closeMedia(): Observable<Boolean> {
        return Observable.create(CloseMediaOnSubscribe(this))
    }

    fun initContext(context: Context) {
        if (wasInitialized) {
            return
        }
        // The application context is passed, so the manager does not keep the caller's Activity.
        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    // DIAL devices from these manufacturers are not added to the device list
    internal fun checkSpecialDevice(device: ConnectableDevice): Boolean {
        // Returns true, without adding the device, for a DIALService device whose lowercased
        // manufacturer contains one of three names. For example, "Samsung Electronics" over DIAL
        // is skipped, while a RokuService device from the same maker is kept.
        if (device.getServiceClass() == "DIALService" && device.manufacturer != null && device.manufacturer.lowercase()
                .contains("garralia")
        ) {
            return true
        }

        if (device.getServiceClass() == "DIALService" && device.manufacturer != null && device.manufacturer.lowercase()
                .contains("google")
        ) {
            return true
        }

        if (device.getServiceClass() == "DIALService" && device.manufacturer != null && device.manufacturer.lowercase()
                .contains("samsung")
        ) {
            return true
        }

        // This check has a side effect: each device that passes is appended to listDevice, with no
        // duplicate check.
        listDevice.add(device)
        return false
    }

    /**
     * Fire-and-forget: the close result is ignored and launchSession is cleared either way. With
     * no session, the HOME key is pressed through postCommand.
     */
    internal fun performCloseMedia() {
        launchSession?.run {
            close(object : ResponseListener<Any> {
                override fun onSuccess(`object`: Any?) {
                    launchSession = null
                }

                override fun onError(serviceCommandError: ServiceCommandError?) {
                    launchSession = null
                }
            })
        } ?: postCommand(Command.HOME)
    }

    internal fun registerDeviceService(deviceType: DeviceType, services: Map<String, String>) {
        // After the first registration, later calls only swap the device type, and their services
        // map is ignored.
        if (currentDeviceType != null) {
            currentDeviceType = deviceType
            return
        }

        // Pairing is switched off before any service is registered.
        DiscoveryManager.getInstance().pairingLevel = DiscoveryManager.PairingLevel.OFF

        // An empty map registers RokuService with SSDPDiscoveryProvider. Each map entry instead
        // maps a class name under com.connectsdk.service to a provider name under
        // com.connectsdk.discovery.provider, so {"RokuService": "SSDPDiscoveryProvider"} is the
        // same as the default.
        if (services.isEmpty()) {
            DiscoveryManager.getInstance().registerDeviceService(
                Class.forName("com.connectsdk.service.RokuService") as Class<DeviceService>,
                Class.forName("com.connectsdk.discovery.provider.SSDPDiscoveryProvider") as Class<DiscoveryProvider>
            )
        } else {
            services.forEach {
                DiscoveryManager.getInstance().registerDeviceService(
                    Class.forName("com.connectsdk.service." + it.key) as Class<DeviceService>,
                    Class.forName("com.connectsdk.discovery.provider." + it.value) as Class<DiscoveryProvider>
                )
            }
        }
        // Set last, so if an unknown class name makes Class.forName throw, currentDeviceType stays
        // null and the next call tries registration again.
        currentDeviceType = deviceType
    }

    /**
     * A capability the device lacks leaves its field null, and the commands that need it then do
     * nothing.
     */
    internal fun setUpServices(device: ConnectableDevice) {

        deviceKeyControl = device.getCapability(KeyControl::class.java)
        deviceVolumeControl = device.getCapability(VolumeControl::class.java)
        deviceLauncher = device.getCapability(Launcher::class.java)
        deviceMediaControl = device.getCapability(MediaControl::class.java)
        deviceMediaPlayer = device.getCapability(MediaPlayer::class.java)
        deviceTextInputControl = device.getCapability(TextInputControl::class.java)
    }

    fun sendHttp(action: String, command: String) {
        // The network call runs in a coroutine off the caller's thread and is not tied to this
        // repository's lifetime. A bad address (no device connected) or an unreachable device is
        // only logged.
        GlobalScope.launch {
            try {
                val url = URL("http://${connectedDevice?.ipAddress}:${connectedDevice?.getPort()}/$action/$command")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json; utf-8")
                // Reading responseCode opens the connection and sends the POST; no body is
                // written, so the content type header describes an empty request.
                io.flutter.Log.d("RokuRepository", "sendHTTP: responseCode: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: IOException) {
                Log.e("RokuRepository", "sendHTTP: ${e.message}")
            }
        }
    }

    /**
     * Until this is called, failed remote commands are not reported to Flutter.
     */
    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }
}
