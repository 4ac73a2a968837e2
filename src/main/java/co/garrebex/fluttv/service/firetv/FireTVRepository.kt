/*
 * Bridges a Flutter client to media devices found by Connect SDK discovery and to an ADB shell
 * connection on the same device. Discovery fills the shared listDevice, and connect or
 * sendAdbConnect picks an entry from it by friendly name, or rebuilds one from the device's
 * marshalled JSON. Once a device is ready, its capabilities drive media playback, play-state
 * tracking and position polling, and results are pushed back through flutterApi. Remote keys, text
 * input, app launch and app listing are sent as shell commands over the DeviceConnection, and
 * replies are buffered per connection and parsed in receivedData. initContext must run before any
 * ADB connection, since loadAdbCrypto reads the key pair from the stored context's files
 * directory.
 */
package co.garrebex.fluttv.service.firetv

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.garrebex.fluttv.error.ConnectFailedException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.getServiceClass
import co.garrebex.fluttv.service.toDTODevice
import co.garrebex.fluttv.service.firetv.console.ConsoleBuffer
import co.garrebex.fluttv.service.firetv.debound.Debouncer
import co.garrebex.fluttv.service.firetv.devconn.DeviceConnection
import co.garrebex.fluttv.service.firetv.devconn.DeviceConnectionListener

import com.tananaev.adblib.AdbCrypto

import com.connectsdk.core.MediaInfo
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.KeyControl
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaControl.PlayStateStatus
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
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Single

import java.io.IOException
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Acts as the DeviceConnectionListener for the ADB connection it creates, so connection events and
 * shell output come back through the override methods below.
 */
class FireTVRepository(
    val deviceEmitter:
    ObservableEmitter<Pair<Device, Throwable?>>,
    internal val listDevice: MutableList<ConnectableDevice>
) : DeviceConnectionListener {
    /**
     * Shared scratch buffer for shell commands: each sender appends a command and a newline,
     * queues the whole text, then resets the length to 0, so the buffer is empty between calls.
     */
    private val commandBuffer = StringBuilder()
    private lateinit var context: Context
    /**
     * Capacity handed to every ConsoleBuffer created in notifyConnectionEstablished.
     */
    private val TERM_LENGTH = 64000
    /**
     * Package name started last by openChannel; playMedia sets it back to null, which makes
     * closeMedia close the launch session instead of force-stopping a package.
     */
    private var appID:String? = null
    /**
     * Period in milliseconds of the position polling that startUpdating schedules.
     */
    private val REFRESH_INTERVAL_MS = 1000
    /**
     * Host that sendAdbConnect opens the DeviceConnection to; set either from a rebuilt device or
     * as a side effect of getDeviceToConnect.
     */
    private var currentConnectedIP = ""
    /**
     * Set by sendAdbConnect; completed by notifyConnectionEstablished and errored by
     * notifyConnectionFailed.
     */
    private var adbConnectEmitter: ObservableEmitter<Boolean>? = null
    /**
     * Set by listChannel; receivedData emits package lists into it only while it is non-null and
     * not disposed.
     */
    private var channelsEmitter: ObservableEmitter<List<Any>>? = null
    var connection: DeviceConnection? = null
    internal var launchSession: LaunchSession? = null
    private var deviceWebAppSession: WebAppSession? = null
    /**
     * Latest status reported by playStateListener; playPause reads it to choose between pause and
     * play.
     */
    private var mPlayState: PlayStateStatus = PlayStateStatus.Idle
    private var wasInitialized = false

    private var currentDeviceType: DeviceType? = null
    private var isPlaying = true
    /**
     * Volatile because it is read and written from the Rx create blocks and the Connect SDK launch
     * callback.
     */
    @Volatile
    private var isLaunched = false
    /**
     * Media duration in milliseconds, or -1 while unknown; position updates are sent to Flutter
     * only while this is above 0.
     */
    internal var totalMilliSeconds: Long = -1
    private var deviceTVControl: TVControl? = null
    private var deviceKeyControl: KeyControl? = null
    private var devicePowerControl: PowerControl? = null
    private var deviceVolumeControl: VolumeControl? = null
    private var deviceLauncher: Launcher? = null
    private var deviceTextInputControl: TextInputControl? = null
    private var deviceWebAppLauncher: WebAppLauncher? = null
    internal var deviceMediaControl: MediaControl? = null
    internal var deviceMediaPlayer: MediaPlayer? = null
    internal var flutterApi: Community.Api? = null
    private var refreshTimer: Timer? = null
    internal var connectedDevice: ConnectableDevice? = null
    /**
     * Tells receivedData whether buffered output is the package listing; only
     * notifyConnectionEstablished sets LISTAPP, and the other command senders that set it set
     * NONE.
     */
    private var currentCommandType: CommandType = CommandType.NONE
    /**
     * Device of the latest ADB attempt, reported in the error that notifyConnectionFailed sends.
     */
    internal var connectingDevice: ConnectableDevice? = null
    /**
     * One output buffer per open ADB connection, created on establishment and removed when its
     * stream closes or fails.
     */
    private val consoleMap = HashMap<DeviceConnection, ConsoleBuffer>()
    private val debouncer = Debouncer()

    /**
     * Registered on a device by connect; only the ready and disconnected events change state here.
     */
    internal val localConnectListener = object : ConnectableDeviceListener {
        override fun onDeviceReady(device: ConnectableDevice?) {
            if (device != null) {
                // Stored before setUpServices so code that checks connectedDevice capabilities
                // sees the ready device.
                connectedDevice = device
                setUpServices(device)
            }
        }

        override fun onDeviceDisconnected(device: ConnectableDevice?) {
            connectedDevice = null
        }

        override fun onPairingRequired(
            device: ConnectableDevice?,
            service: DeviceService?,
            pairingType: DeviceService.PairingType?
        ) {
        }

        override fun onCapabilityUpdated(
            device: ConnectableDevice?,
            added: MutableList<String>?,
            removed: MutableList<String>?
        ) {
        }

        override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
        }
    }

    /**
     * Turns play-state changes into Flutter notifications and starts or stops position polling to
     * match.
     */
    private val playStateListener = object : MediaControl.PlayStateListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("FireTVRepository", "playMedia PlayStateListener error: ${error?.message}")
        }

        override fun onSuccess(status: PlayStateStatus?) {
            Log.d("FireTVRepository", "playMedia PlayStateListener success: $status")
            if (status != null) {
                mPlayState = status
                val info = Community.StateInfo()
                // Buffering counts as playing, so Flutter sees isPlaying true for Playing and
                // Buffering and false for Idle, Paused, Finished or Unknown.
                info.isPlaying = status == PlayStateStatus.Playing || status == PlayStateStatus.Buffering
                info.isFinish = status == PlayStateStatus.Finished
                flutterApi?.notifyMediaPlayState(info) { }
                when (status) {
                    PlayStateStatus.Playing -> {
                        startUpdating()
                        if (deviceMediaControl != null) {
                            // Duration is requested on every Playing event, and only if the
                            // connected device advertises the Duration capability; the reply lands
                            // in totalMilliSeconds.
                            if (connectedDevice?.hasCapability(MediaControl.Duration) == true) {
                                deviceMediaControl?.getDuration(durationListener)
                            }
                        }
                    }
                    PlayStateStatus.Finished -> {
                        stopUpdating()
                        val seeking = Community.SeekingInfo()
                        // Both values at -1 tell Flutter the playback position is cleared.
                        seeking.totalMilliSeconds = -1L
                        seeking.position = -1L
                        // Sends the -1/-1 seek reset 1 s later on the main thread, without
                        // blocking the callback thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            flutterApi?.notifyMediaSeeking(seeking) { }
                        }, 1000L)
                    }
                    else -> stopUpdating()
                }
            }
        }
    }

    private val durationListener = object : MediaControl.DurationListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("FireTVRepository", "playMedia DurationListener error: ${error?.message}")
        }

        override fun onSuccess(duration: Long?) {
            Log.d("FireTVRepository", "playMedia DurationListener success: $totalMilliSeconds")
            if (duration != null) {
                // A null duration leaves the previous value, including -1, in place.
                totalMilliSeconds = duration
            }
        }
    }

    /**
     * Converts a Connect SDK device into the plugin's Device, with the type fixed to FIRETV, the
     * port fixed to "8060", and null manufacturer or model fields replaced by empty strings.
     */
    internal fun deviceConverter(device: ConnectableDevice): Device {
        return Device(
            device.id,
            device.friendlyName,
            DeviceType.FIRETV,
            device.ipAddress,
            "8060",
            device.manufacturer ?: "",
            device.getServiceClass(),
            device.modelNumber ?: "",
            device.modelName ?: "",
            device.toJSONObject()
        )
    }

    /**
     * True only for a DIALService device whose lower-cased manufacturer contains one of four
     * substrings; a null manufacturer or any other service class gives false.
     */
    private fun checkSpecialDevice(device: ConnectableDevice): Boolean {
        if (device.getServiceClass() == "DIALService") {
            if (device.manufacturer != null) {
                val manufacturer = device.manufacturer.lowercase()
                return manufacturer.contains("garralia") ||
                        manufacturer.contains("google") ||
                        manufacturer.contains("amazon") ||
                        manufacturer.contains("samsung")
            }
        }
        return false
    }

    private fun getDeviceToConnect(device: Device): ConnectableDevice {
        // Sets currentConnectedIP from every same-name entry whose service class is not
        // FireTVService, so the last such match in list order wins.
        listDevice.forEach { dial ->
            if (dial.friendlyName == device.name && dial.getServiceClass() != "FireTVService") {
                currentConnectedIP = dial.ipAddress
                Log.d(
                    "FireTVRepository",
                    "connect IP: ${dial.getServiceClass()}/${currentConnectedIP}"
                )
            }
        }
        // The device returned is a different entry from the one that supplied the IP: the first
        // same-name FireTVService entry, or a new empty ConnectableDevice when none exists.
        val firetv = listDevice.firstOrNull {
            it.friendlyName == device.name && it.getServiceClass() == "FireTVService"
        }
        return if (firetv != null) {
            Log.d("FireTVRepository", "${firetv.friendlyName}")
            return firetv
        } else {
            ConnectableDevice()
        }
    }

    // Builds "name=value&name=value" with URL-encoded names and values
    private fun getQuery(list: List<NameValuePair>): String {
        val builder = StringBuilder()
        // The flag drops the separator before the first pair, so [("a","1"),("b","x y")] becomes
        // "a=1&b=x+y" and an empty list becomes "".
        var first = true
        for (pair in list) {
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

    fun discover(
        device: DeviceType,
        services: Map<String, String>
    ): Observable<Device> {
        // Service registration comes before the list is cleared and before discovery starts, so
        // providers are in place when DiscoveryManager begins.
        registerDeviceService(device, services)
        // Discovery starts from an empty list. Each subscription adds its own DiscoveryManager
        // listener, and removes it when the subscription is disposed.
        listDevice.clear()
        return Observable.create { emitter ->
            val discoveryManager = DiscoveryManager.getInstance()
            val listener = object : DiscoveryManagerListener {
                override fun onDeviceAdded(
                    manager: DiscoveryManager,
                    device: ConnectableDevice
                ) {
                    // Only named devices that pass checkSpecialDevice are kept; a device reported
                    // again is appended and emitted again, since nothing checks for an existing
                    // entry.
                    if (device.friendlyName != null && checkSpecialDevice(device)) {
                        listDevice.add(device)
                        emitter.onNext(deviceConverter(device))
                        Log.d("FireTVRepository", "device found: ${device.friendlyName}")
                        Log.d("FireTVRepository", "listDevice $listDevice")
                    }
                }

                // Updates, removals and discovery failures are ignored, so listDevice only grows
                // until the next discover call clears it.
                override fun onDeviceUpdated(
                    manager: DiscoveryManager,
                    device: ConnectableDevice
                ) {
                }

                override fun onDeviceRemoved(
                    manager: DiscoveryManager,
                    device: ConnectableDevice
                ) {
                }

                override fun onDiscoveryFailed(
                    manager: DiscoveryManager,
                    error: ServiceCommandError?
                ) {
                }
            }
            // The listener is added before start so devices reported as soon as discovery begins
            // are not missed.
            discoveryManager.addListener(listener)
            emitter.setCancellable { discoveryManager.removeListener(listener) }
            discoveryManager.start()
        }
    }

    /**
     * Registers Connect SDK service and discovery-provider pairs with the singleton
     * DiscoveryManager, only on the first call while currentDeviceType is still null.
     */
    private fun registerDeviceService(
        currentDeviceType: DeviceType,
        map: Map<String, String>
    ) {
        if (this.currentDeviceType == null) {
            val manager = DiscoveryManager.getInstance()
            manager.setPairingLevel(DiscoveryManager.PairingLevel.OFF)
            // An empty map registers the single default FireTVService pair; otherwise each key is
            // a service class name and each value a provider class name, each resolved under its
            // Connect SDK package.
            if (map.isEmpty()) {
                DiscoveryManager.getInstance().registerDeviceService(
                    Class.forName("com.connectsdk.service.FireTVService") as Class<out DeviceService>,
                    Class.forName("com.connectsdk.discovery.provider.FireTVDiscoveryProvider") as Class<out DiscoveryProvider>
                )
            } else {
                for ((serviceClass, provider) in map) {
                    // Class.forName throws ClassNotFoundException for a name that does not exist
                    // in those packages, so an unknown entry fails the whole discover call.
                    DiscoveryManager.getInstance().registerDeviceService(
                        Class.forName("com.connectsdk.service.$serviceClass")
                                as Class<out DeviceService>,
                        Class.forName("com.connectsdk.discovery.provider.$provider")
                                as Class<out DiscoveryProvider>
                    )
                }
            }
        }
        // Runs on every call, so later calls only update the type and the maps they pass are not
        // registered.
        this.currentDeviceType = currentDeviceType
    }

    fun initContext(context: Context) {
        // Repeated calls return early, so the context, key check and DiscoveryManager init happen
        // once per instance.
        if (wasInitialized) {
            return
        }

        if (AdbUtils.readCryptoConfig(context.filesDir) == null) {
            // The key pair is generated on a background thread only when none is stored yet, so
            // loadAdbCrypto finds it only after that thread has finished writing.
            val thread = Thread(Runnable {
                try {
                    AdbUtils.writeNewCryptoConfig(context.filesDir)
                } catch (e: NoSuchAlgorithmException) {
                    // This should never happen
                } catch (e: IOException) {
                }
            })

            thread.start()
        }
        // The context is lateinit, so loadAdbCrypto would throw if an ADB connection were made
        // before this line ran.
        this.context = context
        DiscoveryManager.init(context.applicationContext)
        wasInitialized = true
    }

    /**
     * Starts a Connect SDK connection and succeeds as soon as connect() has been called; the
     * device becomes usable only later, when localConnectListener receives onDeviceReady.
     */
    fun connect(device: Device): Single<Boolean> {
        Log.d("FireTVRepository", "connect begin device: ${device.marshalled}")

        return Single.create {
            val displayDevice = listDevice.firstOrNull { d ->
                d.friendlyName == device.name
            }
            if (displayDevice != null) {
                displayDevice.addListener(localConnectListener)
                displayDevice.connect()
                it.onSuccess(true)
            } else {
                // With no discovered match, the device is rebuilt from its marshalled JSON and the
                // service described by its "services" object, and it must still pass
                // checkSpecialDevice.
                val connectableDevice = ConnectableDevice(device.marshalled)
                connectableDevice.addService(
                    DeviceService.getService(device.marshalled.getJSONObject("services"))
                )
                Log.d("FireTVRepository", "connectableDevice: $connectableDevice")
                if (checkSpecialDevice(connectableDevice)) {
                    connectableDevice.addListener(localConnectListener)
                    connectableDevice.connect()
                    it.onSuccess(true)
                } else {
                    // On rejection any previously connected device is disconnected before the
                    // error is emitted.
                    connectedDevice?.disconnect()
                    it.onError(RuntimeException("device not found"))
                }
            }
        }
    }

    internal fun setUpServices(device: ConnectableDevice) {
        // Capabilities the device lacks are left null, and every caller goes through safe calls so
        // missing features become no-ops.
        deviceTVControl = device.getCapability(TVControl::class.java)
        devicePowerControl = device.getCapability(PowerControl::class.java)

        deviceKeyControl = device.getCapability(KeyControl::class.java)
        deviceVolumeControl = device.getCapability(VolumeControl::class.java)

        deviceLauncher = device.getCapability(Launcher::class.java)
        deviceMediaControl = device.getCapability(MediaControl::class.java)
        deviceMediaPlayer = device.getCapability(MediaPlayer::class.java)
        deviceTextInputControl = device.getCapability(TextInputControl::class.java)
        deviceWebAppLauncher = device.getCapability(WebAppLauncher::class.java)

        // Subscribing here feeds playStateListener for media played through the device's own
        // MediaControl.
        deviceMediaControl?.subscribePlayState(playStateListener)
    }

    // Wraps a value in single quotes so the shell reads it as one literal argument
    private fun shellQuote(value: String): String {
        // Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s' and
        // the shell receives it unchanged.
        return "'${value.replace("'", "'\\''")}'"
    }

    /**
     * Launches the package's launcher activity with monkey and emits true once the command is
     * queued, without waiting for the device to respond; the Observable never completes.
     */
    fun openChannel(channelID: String): Observable<Boolean> {
        return Observable.create {
            // NONE keeps receivedData from treating monkey's output as a package listing.
            currentCommandType = CommandType.NONE
            commandBuffer.append("monkey -p ${shellQuote(channelID)} -c android.intent.category.LAUNCHER 1")
            commandBuffer.append("\n")
            connection?.queueCommand(commandBuffer.toString())
            commandBuffer.setLength(0)
            // closeMedia force-stops the app launched last.
            appID = channelID
            isLaunched = true
            it.onNext(true)
        }
    }

    /**
     * Reads the stored key pair on each call; it depends on initContext having set the context.
     */
    override fun loadAdbCrypto(connection: DeviceConnection?): AdbCrypto? {
        return AdbUtils.readCryptoConfig(context.filesDir)
    }

    override fun notifyConnectionEstablished(connection: DeviceConnection?) {
        // The output buffer is created before the closed check, so even a connection that closes
        // at once has an entry until its stream callback removes it.
        consoleMap[connection!!] = ConsoleBuffer(TERM_LENGTH)
        if (connection.isClosed) {
            return
        }
        adbConnectEmitter?.onComplete()
        //app list
        currentCommandType = CommandType.LISTAPP
        commandBuffer.append("pm list packages -3 -f")
        commandBuffer.append("\n")
        // Queued on the stored connection field, which sendAdbConnect set to the connection
        // reported here.
        this.connection?.queueCommand(commandBuffer.toString())
        commandBuffer.setLength(0)

    }

    /**
     * Reports the failure to Flutter with the connecting device's details when one is known,
     * posting on the main thread.
     */
    override fun notifyConnectionFailed(connection: DeviceConnection?, e: java.lang.Exception?) {
        val err = Community.ConnectionError()
        err.category = "connect_device_fail"
        if (e != null) {
            err.cause = e.message
            Log.e("FireTVRepository", "notifyConnectionFailed ${e.message}")
        }
        val deviceError = connectingDevice
        if (deviceError != null) {
            err.device = deviceError.toDTODevice().toCommunityDevice()
            err.serviceType = deviceError.getServiceClass()
        }
        Handler(Looper.getMainLooper()).post {
            flutterApi?.notifyConnectionError(err) { }
        }
        // sendAdbConnect's subscriber learns of the failure too.
        adbConnectEmitter?.tryOnError(e ?: ConnectFailedException())
    }

    override fun notifyStreamClosed(connection: DeviceConnection?) {
        // Removing the buffer makes later data for this connection ignored by receivedData.
        consoleMap.remove(connection)
    }

    override fun notifyStreamFailed(connection: DeviceConnection?, e: java.lang.Exception?) {
        consoleMap.remove(connection)
    }

    override fun receivedData(
        connection: DeviceConnection?,
        data: ByteArray,
        offset: Int,
        length: Int
    ) {
        // Data for a connection without a buffer, closed or never established, is dropped.
        val console = consoleMap[connection]
        if (console != null) {
            val responseLength = if (data[offset + length - 1] == 7.toByte()) {
                // The response has a "bell" character at the end, so trim it off.
                length - 1
            } else {
                length
            }

            // Chunks accumulate in the connection's buffer, and parsing is scheduled through the
            // debouncer with a 1000 ms delay.
            console.append(data, offset, responseLength)

            debouncer.debounce(Void::class.java, {
                val listResp = console.update().lines()
                Log.d(
                    "FireTVRepository",
                    "listApp : $listResp $currentCommandType ${listResp.isNotEmpty()} ${channelsEmitter?.isDisposed}"
                )
                // Parsing only happens while the last command was the package listing and a live
                // listChannel subscriber exists, so listChannel must be subscribed before the
                // reply is parsed or the list is lost.
                if (currentCommandType == CommandType.LISTAPP && listResp.isNotEmpty() && channelsEmitter?.isDisposed == false) {
                    val listApp = mutableListOf<Any>()
                    listResp.forEach {
                        // Lines such as package:/data/app/.../base.apk=com.example.app are kept
                        // whole; lines for other paths, such as /system/app, are dropped.
                        if (it.startsWith("package:/data/app")) {
                            listApp.add(it)
                        }
                    }
                    // An empty result emits nothing, so the subscriber only receives non-empty
                    // lists.
                    if (listApp.size > 0) {
                        channelsEmitter?.onNext(listApp)
                    }
                }
            }, 1000L, TimeUnit.MILLISECONDS)
        }
    }

    fun disconnect(device: Device): Single<Boolean> {
        return Single.create {
            // Returns false instead of an error when nothing is connected, and otherwise closes
            // both the Connect SDK session and the ADB connection.
            if (connectedDevice != null) {
                //remove eventlistener
                connectedDevice!!.listeners.forEach { listener ->
                    connectedDevice?.removeListener(listener)
                }
                // Clearing the buffers makes any output arriving after disconnect be ignored.
                consoleMap.clear()
                connectedDevice?.disconnect()
                connection?.close()
                it.onSuccess(true)
            } else {
                // No device is connected, so there is nothing to disconnect.
                it.onSuccess(false)
            }
        }
    }

    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }
    /**
     * Only the most recent subscriber receives lists, since each subscription overwrites
     * channelsEmitter; lists come from the reply to the command queued in
     * notifyConnectionEstablished.
     */
    fun listChannel(): Observable<List<Any>> {
        Log.d("FireTVRepository", "listChannel : listDevice $listDevice")
        return Observable.create { emitter ->
            channelsEmitter = emitter
        }
    }

    fun sendText(text: String?) {
        // Null text sends nothing; otherwise the text is quoted the same way as shellQuote, so
        // it's is sent as input text 'it'\''s'.
        if (text != null) {
            // Escape single quotes so the text stays one shell argument
            commandBuffer.append("input text '${text.replace("'", "'\\''")}'")
            commandBuffer.append("\n")
            connection?.queueCommand(commandBuffer.toString())
            commandBuffer.setLength(0)
        }
    }
    fun postCommand(command: Command) {
        Log.i("FireTVCastRepository", "postCommand ${command.cmd}")
        // Maps remote commands to Android key codes for input keyevent; PLAY_PAUSE goes through
        // media control instead, and unlisted commands get an empty key code.
        val keyCode = when(command) {
            Command.PLAY_PAUSE -> {
                playPause()
                return
            }
            Command.HOME -> "3"
            Command.LEFT -> "21"
            Command.RIGHT -> "22"
            Command.UP -> "19"
            Command.DOWN -> "20"
            Command.ENTER -> "66"
            Command.BACK -> "4"
            Command.KEY_MENU -> "82"
            Command.SEEK_BACKWARD -> "88"
            Command.SEEK_FORWARD -> "87"
            Command.DELETE -> "67"
            else -> ""
        }
        sendAdbCommand(keyCode)
    }

    fun closeMedia(): Observable<Boolean> {
        return Observable.create {
            // Closing is only allowed after openChannel or playMedia succeeded, and either path
            // clears isLaunched so a second close emits an error.
            if (isLaunched) {
                // With appID null, the media that playMedia launched is closed through its
                // launch session.
                appID?.let { it1 ->
                    commandBuffer.append("am force-stop ${shellQuote(it1)}")
                    commandBuffer.append("\n")
                    connection?.queueCommand(commandBuffer.toString())
                    commandBuffer.setLength(0)
                    isLaunched = false
                    it.onNext(true)
                } ?: run {
                    performCloseMedia()
                    isLaunched = false
                    it.onNext(true)
                }
            } else {
                it.onError(RuntimeException("media not launch"))
            }
        }
    }

    fun playMedia(
        url: String,
        mimeType: String,
        title: String,
        description: String,
        icon: String,
        shouldLoop: Boolean,
        startPlaying: Boolean? = false
    ): Observable<Boolean> {
        // Polling is stopped before the new media is launched so the previous item's position
        // stops being reported.
        stopUpdating()
        return Observable.create { emitter ->
            Log.d("FireTVRepository", "playMedia: $connectedDevice")
            val player = deviceMediaPlayer
            // The MediaPlayer capability is only set by setUpServices, so this errors until a
            // connected device has become ready.
            if (player == null) {
                emitter.onError(RuntimeException("Device not found"))
            } else {
                val mediaInfo = MediaInfo.Builder(url, mimeType)
                    .setTitle(title)
                    .setDescription(description)
                    .setIcon(icon)
                    .build()
                player.playMedia(mediaInfo, shouldLoop, object : MediaPlayer.LaunchListener {
                    override fun onError(error: ServiceCommandError?) {
                        Log.e("FireTVRepository", "playMedia error: ${error?.message}")
                        emitter.onError(RuntimeException("Device not found"))
                    }

                    override fun onSuccess(result: MediaPlayer.MediaLaunchObject?) {
                        launchSession = result?.launchSession
                        if (result?.mediaControl != null) {
                            // The launch's own MediaControl replaces the device-level one and is
                            // subscribed, so play, pause, seek and play-state tracking follow the
                            // launched media.
                            deviceMediaControl = result.mediaControl
                            deviceMediaControl?.subscribePlayState(playStateListener)
                        }
                        isLaunched = true
                        // The media is now what was launched last, so closeMedia closes it.
                        appID = null
                        // Play is sent only when startPlaying is true; the null default and false
                        // leave playback to the device.
                        if (startPlaying == true) {
                            deviceMediaControl?.play(null)
                        }
                        emitter.onNext(true)
                    }
                })
            }
        }

    }

    fun stopDiscover() {
        DiscoveryManager.getInstance().stop()
    }

    /**
     * Clears launchSession whether closing succeeds or fails; with no session it does nothing.
     */
    internal fun performCloseMedia() {
        launchSession?.close(object : ResponseListener<Any?> {
            override fun onSuccess(`object`: Any?) {
                launchSession = null
            }

            override fun onError(serviceCommandError: ServiceCommandError?) {
                launchSession = null
            }
        })
    }

    private fun playPause() {
        // Only Playing and Paused toggle; Idle, Buffering, Finished and Unknown states ignore the
        // press.
        if (mPlayState == PlayStateStatus.Playing) {
            deviceMediaControl?.pause(object : ResponseListener<Any?> {
                override fun onError(error: ServiceCommandError?) {
                    Log.d("FireTVRepository", "${error?.message}")
                    // A failed pause or play is reported to Flutter as press_remote_fail with the
                    // connected device's details when one is present.
                    val err = Community.ConnectionError()
                    err.category = "press_remote_fail"
                    if (error != null) {
                        err.cause = error.message
                    }
                    if (connectedDevice != null) {
                        val deviceError = connectedDevice!!
                        err.device = deviceError.toDTODevice().toCommunityDevice()
                        err.serviceType = deviceError.getServiceClass()
                    }
                    flutterApi?.notifyConnectionError(err) { }
                }

                override fun onSuccess(`object`: Any?) {
                    isPlaying = false
                }
            })
        } else if (mPlayState == PlayStateStatus.Paused) {
            deviceMediaControl?.play(object : ResponseListener<Any?> {
                override fun onError(error: ServiceCommandError?) {
                    Log.d("FireTVRepository", "${error?.message}")
                    val err = Community.ConnectionError()
                    err.category = "press_remote_fail"
                    if (error != null) {
                        err.cause = error.message
                    }
                    if (connectedDevice != null) {
                        val deviceError = connectedDevice!!
                        err.device = deviceError.toDTODevice().toCommunityDevice()
                        err.serviceType = deviceError.getServiceClass()
                    }
                    flutterApi?.notifyConnectionError(err) { }
                }

                override fun onSuccess(`object`: Any?) {
                    isPlaying = true
                }
            })
        }
    }

    fun seek(position: Long) {
        Log.d("FireTVRepository", "seek position: $position")
        // Position is passed to the media control as given; success and failure are both ignored,
        // so callers get no confirmation.
        deviceMediaControl?.seek(position, object : ResponseListener<Any?> {
            override fun onSuccess(`object`: Any?) {
            }

            override fun onError(error: ServiceCommandError?) {
            }
        })
    }


    private fun sendAdbCommand(key: String) {
        // NONE keeps any output of the key event from being parsed as a package listing.
        currentCommandType = CommandType.NONE
        commandBuffer.append("input keyevent $key")
        commandBuffer.append("\n")
        connection?.queueCommand(commandBuffer.toString())
        commandBuffer.setLength(0)
    }

    private fun startUpdating() {
        // Any running timer is cancelled first, so repeated Playing events leave a single poller.
        refreshTimer?.run {
            cancel()
            refreshTimer = null
        }

        refreshTimer = Timer()

        // Runs on the Timer's own thread with no initial delay, then every REFRESH_INTERVAL_MS,
        // and only queries devices advertising the Position capability.
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (deviceMediaControl != null) {
                    if (connectedDevice?.hasCapability(MediaControl.Position) == true) {
                        deviceMediaControl?.getPosition(object :
                            MediaControl.PositionListener {
                            override fun onSuccess(position: Long?) {
                                if (position != null && totalMilliSeconds > 0) {
                                    Log.d("FireTVRepository", "getPosition $position $flutterApi")
                                    val seeking = Community.SeekingInfo()
                                    seeking.totalMilliSeconds = totalMilliSeconds
                                    seeking.position = position
                                    flutterApi?.notifyMediaSeeking(seeking) { }
                                    // Example: with a duration of 60000 and a position of 61000,
                                    // Flutter gets 61000 of 60000, then the duration drops to -1
                                    // and updates stop until a new duration arrives.
                                    if (position > totalMilliSeconds) {
                                        totalMilliSeconds = -1
                                    }
                                }
                            }

                            override fun onError(error: ServiceCommandError?) {
                            }
                        })
                    }
                }
            }
        }, 0, REFRESH_INTERVAL_MS.toLong())
    }

    private fun stopUpdating() {
        refreshTimer?.run {
            cancel()
            refreshTimer = null
        }
    }

    /**
     * Stops polling, closes the ADB connection and stops discovery; the Connect SDK device
     * connection and its listeners are left as they are.
     */
    fun onDestroy() {
        stopUpdating()
        connection?.close()
        DiscoveryManager.getInstance().stop()
    }

    /**
     * The Observable never emits a value: it completes when notifyConnectionEstablished runs and
     * errors when notifyConnectionFailed runs.
     */
    fun sendAdbConnect(device: Device): Observable<Boolean> {
        return Observable.create {
            adbConnectEmitter = it
            // With no discovered devices, the target and its IP come from the marshalled JSON;
            // otherwise getDeviceToConnect sets the IP as a side effect.
            val connectableDevice = if (listDevice.size == 0) {
                val con = ConnectableDevice(device.marshalled)
                con.addService(
                    DeviceService.getService(device.marshalled.getJSONObject("services"))
                )
                Log.d("FireTVRepository", "connectableDevice: $con")
                currentConnectedIP = con.ipAddress
                con
            } else {
                getDeviceToConnect(device)
            }
            // Any earlier connection is closed before being replaced, so only one ADB connection
            // is kept open by this repository.
            if (connection != null) {
                connection?.close()
            }
            connectingDevice = connectableDevice
            // Port 5555 is passed with the IP chosen above, and startConnect reports back through
            // this listener.
            connection =
                DeviceConnection(this, currentConnectedIP, 5555)
            connection?.startConnect()
        }
    }

}
