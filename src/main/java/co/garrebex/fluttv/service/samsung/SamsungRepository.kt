/*
 * Connects the app to Samsung TVs and other ConnectSDK devices and keeps the Flutter side informed
 * about them. Discovery, connection and media playback are returned as RxJava Observables and
 * Singles built from subscriber classes that are passed this repository. Playback state comes in
 * through ConnectSDK's playStateListener or through the OnMediaPlayerListener callbacks. It is
 * stored in mPlayState and forwarded to flutterApi, and while playing a Timer polls the position
 * once per second. initContext must run before discover, stopDiscover or onDestroy, because they
 * use the lateinit samsungSearch. Key, volume and media commands do nothing until setUpServices
 * has filled the capability fields they call through ?.
 */
package co.garrebex.fluttv.service.samsung

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.getServiceClass

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.KeyControl
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession

import com.samsung.multiscreen.Search
import com.samsung.multiscreen.Service
import com.samsung.multiscreen.VideoPlayer

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Single

import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URI
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import org.json.JSONObject

import tech.gusavila92.websocketclient.WebSocketClient

/**
 * Keeps one device's state at a time: connectedDevice, the capability handles, videoPlayer and
 * launchSession are single fields, so each assignment replaces whatever was there before.
 */
class SamsungRepository(
    internal val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>,
    internal val listDevice: MutableList<ConnectableDevice>,
) : OnMediaPlayerListener {
    /**
     * Makes initContext run its setup once per instance; later calls return at once.
     */
    private var wasInitialized = false
    private lateinit var samsungSearch: Search
    private var deviceLauncher: Launcher? = null
    private var deviceVolumeControl: VolumeControl? = null
    /**
     * Closed and cleared by performCloseMedia, but cleared only after the device answers the close
     * request.
     */
    internal var launchSession: LaunchSession? = null

    internal var flutterApi: Community.Api? = null
    private var currentDeviceType: DeviceType? = null
    internal var deviceMediaPlayer: MediaPlayer? = null

    internal var connectedDevice: ConnectableDevice? = null
    internal var deviceMediaControl: MediaControl? = null
    internal var deviceKeyControl: KeyControl? = null
    internal var videoPlayer: VideoPlayer? = null

    private var refreshTimer: Timer? = null
    /**
     * Period of the position poll in startUpdating; the first poll runs with no delay.
     */
    private val REFRESH_INTERVAL_MS = 1000

    /**
     * Last known playback state. playPause chooses its action from it, and the timer skips polling
     * unless it is Playing. It is written by playStateListener and by onPause, onPlay and onStart.
     */
    private var mPlayState: MediaControl.PlayStateStatus = MediaControl.PlayStateStatus.Idle
    /**
     * -1 means the duration is unknown. durationListener or onStreamingStarted replace it, and
     * every position report sent to Flutter carries the current value.
     */
    internal var totalMilliSeconds: Long = -1
    internal val localConnectListener = LocalConnectListener(this)

    /**
     * Buffering counts as playing for Flutter, so Buffering gives isPlaying true and isFinish
     * false. Only Playing starts the position timer, though, so polling stops while buffering.
     */
    internal val playStateListener = object : MediaControl.PlayStateListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("SamsungRepository", "playMedia PlayStateListener error: ${error?.message}")
        }

        override fun onSuccess(status: MediaControl.PlayStateStatus?) {
            Log.d("SamsungRepository", "playMedia PlayStateListener success: $status")
            // A null status is ignored and leaves mPlayState and the timer as they were.
            if (status != null) {
                mPlayState = status
                val stateInfo = Community.StateInfo()
                stateInfo.isPlaying = status == MediaControl.PlayStateStatus.Playing ||
                        status == MediaControl.PlayStateStatus.Buffering
                stateInfo.isFinish = status == MediaControl.PlayStateStatus.Finished
                flutterApi?.notifyMediaPlayState(stateInfo) { }
                when (status) {
                    MediaControl.PlayStateStatus.Playing -> {
                        startUpdating()
                        // The duration is requested only when the device advertises
                        // "MediaControl.Duration". Otherwise totalMilliSeconds keeps its earlier
                        // value, which may still be -1.
                        if (deviceMediaControl != null &&
                            connectedDevice?.hasCapability("MediaControl.Duration") == true
                        ) {
                            deviceMediaControl?.getDuration(durationListener)
                        }
                    }

                    MediaControl.PlayStateStatus.Finished -> {
                        stopUpdating()
                        // Reset the seek bar on the Flutter side
                        val seekingInfo = Community.SeekingInfo()
                        // -1 in both fields is the value Flutter receives for "no media".
                        seekingInfo.totalMilliSeconds = -1L
                        seekingInfo.position = -1L
                        // Sent one second later on the main thread, without blocking whichever
                        // thread delivered this callback.
                        Handler(Looper.getMainLooper()).postDelayed({
                            flutterApi?.notifyMediaSeeking(seekingInfo) { }
                        }, 1000L)
                    }

                    else -> stopUpdating()
                }
            }
        }
    }

    /**
     * A non-null duration goes into totalMilliSeconds and is carried by the next onCurrentPlayTime
     * report; a null duration keeps the old value.
     */
    private val durationListener = object : MediaControl.DurationListener {
        override fun onError(error: ServiceCommandError?) {
            Log.e("SamsungRepository", "playMedia DurationListener error: ${error?.message}")
        }

        override fun onSuccess(duration: Long?) {
            Log.d("SamsungRepository", "playMedia DurationListener success: $totalMilliSeconds")
            if (duration != null) {
                totalMilliSeconds = duration
            }
        }
    }

    /**
     * Returns true only for DIAL devices whose manufacturer contains "garralia" or "google", ignoring
     * case under Locale.ROOT. Other DIAL devices with no manufacturer or a Samsung one are dropped
     * without being recorded. Every other device is appended to listDevice with no duplicate
     * check, and false is returned.
     */
    internal fun checkExistDevice(device: ConnectableDevice): Boolean {
        // Example: a DIALService device with manufacturer "Google Inc." lowercases to "google
        // inc.", matches "google" and returns true without being added to listDevice.
        if (device.getServiceClass() == "DIALService" &&
            device.manufacturer != null &&
            (device.manufacturer.lowercase(Locale.ROOT).contains("garralia") ||
                    device.manufacturer.lowercase(Locale.ROOT)
                        .contains("google"))
        ) {
            return true
        }

        // Example: a DIALService device made by "Samsung Electronics" returns false here and is
        // not recorded, while a DLNAService device skips both checks and is added.
        if (device.getServiceClass() == "DIALService" &&
            (device.manufacturer == null ||
                    device.manufacturer.lowercase(Locale.ROOT).contains("samsung"))
        ) {
            return false
        }
        // Each discovery event adds the device again, so the same device can appear more than once
        // until discover clears the list.
        listDevice.add(device)
        return false
    }

    /**
     * Builds a TLS context that trusts only the one embedded PEM certificate, held in a fresh
     * in-memory KeyStore. Each stage catches and prints its own exceptions. The result is null
     * when the TrustManagerFactory or the TLS SSLContext cannot be obtained.
     */
    private fun createSSLContext(): SSLContext? {
        var secureContext: SSLContext? = null

        var cert: Certificate? = null

        var certCreator: CertificateFactory? = null
        try {
            // The X509 factory parses the PEM text below from the bytes of the string.
            certCreator = CertificateFactory.getInstance("X509")
            val caInput =
                ByteArrayInputStream(
                    """-----BEGIN CERTIFICATE-----
MIIDhjCCAm6gAwIBAgIJAPm7naJvG91yMA0GCSqGSIb3DQEBCwUAMFcxCzAJBgNV
BAYTAktSMRUwEwYDVQQKEwxTbWFydFZpZXdTREsxMTAvBgNVBAMTKFNtYXJ0Vmll
d1NESyBSb290IENlcml0aWZpY2F0ZSBBdXRob3JpdHkwHhcNMTYwNzI5MDUzNDEw
WhcNMzYwNzI5MDUzNDEwWjBXMQswCQYDVQQGEwJLUjEVMBMGA1UEChMMU21hcnRW
aWV3U0RLMTEwLwYDVQQDEyhTbWFydFZpZXdTREsgUm9vdCBDZXJpdGlmaWNhdGUg
QXV0aG9yaXR5MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArtBcclIW
EuObUkeTn+FW3m6Lm/YpwAOeABCtq6RKnBcq6jzEo3I433cSuVC2DrWGiiYi62Qm
iAzOHEtkvRctj+jEuK7ZKneKkxQ5261os0RsvWG7fONVb4m0ZRBydykgfu/PLwUB
MWeiF3PB6w7YCzN1MJzb9EISFlhEcqMxDHgwGWHZYo/CTWtIwBVZ07mhdrCQaV2r
LLJInA+4Wh9nXRO82qRnqYqFZfV7psIOW4MqfjWqNcKAHWWZ1gKrdZc9fPb2YVK4
OIlaT3Qq9DOCveeU5T8d3MGEoiFnXt4Lp5656nI7MbkAsPEFFRHFkBK3o8CE1HLp
sELQa6GBRe8WPQIDAQABo1UwUzASBgNVHRMBAf8ECDAGAQH/AgEAMB0GA1UdDgQW
BBRQyhCp74M+t2GwCiH3g3Aau0AX7DALBgNVHQ8EBAMCAQYwEQYJYIZIAYb4QgEB
BAQDAgAHMA0GCSqGSIb3DQEBCwUAA4IBAQAVIEeJo4vGsKPZBoY19hCXZnqB6Qcm
OnWZzAZ0am8OQHQ4/LbSJ+Vnxh7eFiLtPQwuSHJ1a95ODA7RlNgnpC8ymHsL5Wl5
UKOq5jOs3Jfa0aG99H9TsFKBysXlsBHfaHX+8/AoZUJDOksNeQigj3n4wCdLEPvt
UpI9qJEjuzXeKxVhwnDkc/AvOuSGUaPiSeCSxy+xpcyWCANc4uVXtOxJluQvy8aC
m6l0yG3Ucg09yCIkPzKtzG/kAadDRrTOYi/x4ZECtdamHQxncEnb3D881veLc6+s
ztEvDx0F77vRtadpeBxNZKivG2kJrymuf47pGIS0FlC5+/5ieV54+1/d
-----END CERTIFICATE-----""".toByteArray()
                )
            cert = certCreator.generateCertificate(caInput)
        } catch (e: CertificateException) {
            e.printStackTrace()
            cert = null
        }

        var localTrustStore: KeyStore? = null
        try {
            localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // load(null, null) creates an empty keystore; setCertificateEntry on a keystore that
            // was never loaded throws KeyStoreException.
            localTrustStore.load(null, null)
            localTrustStore.setCertificateEntry("ca", cert)
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var sslTrustManagerFactory: TrustManagerFactory? = null
        try {
            sslTrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialised from localTrustStore, so the trust managers accept only that store's
            // entries and not the platform defaults.
            sslTrustManagerFactory.init(localTrustStore)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }

        if (sslTrustManagerFactory != null) {
            try {
                secureContext = SSLContext.getInstance("TLS")
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // selects the default source.
                secureContext.init(null, sslTrustManagerFactory.trustManagers, null)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            }
        }
        return secureContext
    }

    private fun createSocketClient(
        ip: String,
        listener: SocketListener,
    ): WebSocketClient {
        val url: String =
            String.format("%s%s%s%s", "wss://", ip, ":8002", "/api/v2/channels/samsung.remote.control?name=Samsung")
        // The TLS socket factory is not set here; connectBroadcast sets it after this returns and
        // before connect.
        return SamsungSocketClient(listener, ip, URI(url))
    }

    private fun formatApiSamsung(ip: String): String {
        return String.format("%s%s%s%s", "http://", ip, ":8001", "/api/v2/")
    }

    /**
     * Blocks the calling thread until SamsungServiceCallback signals the emitter. An error signalled
     * there is rethrown from blockingGet, so callers must not be on the main thread.
     */
    @SuppressLint("CheckResult")
    internal fun getSamsungService(ip: String): Service {
        return Single.create<Service> { emitter ->
            Service.getByURI(
                Uri.parse(formatApiSamsung(ip)),
                SamsungServiceCallback(
                    emitter,
                ),
            )
        }.blockingGet()
    }

    /**
     * videoPlayer is disconnected and cleared at once. launchSession is cleared only in the close
     * callback, on success or on error, so it stays set until the device answers. With no
     * launchSession nothing is closed.
     */
    internal fun performCloseMedia() {
        videoPlayer?.disconnect()
        videoPlayer = null

        launchSession?.close(object : ResponseListener<Any> {
            override fun onError(error: ServiceCommandError?) {
                launchSession = null
            }

            override fun onSuccess(`object`: Any?) {
                launchSession = null
            }
        })
    }

    /**
     * Toggles from the last recorded mPlayState. Idle, Buffering, Finished and other states do
     * nothing. When videoPlayer exists and its isConnected is true, it is used; otherwise ConnectSDK
     * MediaControl is.
     */
    private fun playPause() {
        Log.d(
            "SamsungRepository",
            "playPause mPlayState: $mPlayState, deviceMediaControl: $deviceMediaControl, videoPlayer: $videoPlayer"
        )
        if (mPlayState == MediaControl.PlayStateStatus.Playing) {
            if (videoPlayer != null && videoPlayer?.isConnected == true) {
                videoPlayer?.pause()
            } else {
                deviceMediaControl?.pause(null)
            }
        } else if (mPlayState == MediaControl.PlayStateStatus.Paused) {
            if (videoPlayer != null && videoPlayer?.isConnected == true) {
                videoPlayer?.play()
            } else {
                deviceMediaControl?.play(null)
            }
        }
    }

    // map: ConnectSDK service class name -> discovery provider class name
    @Suppress("UNCHECKED_CAST")
    @Throws(ClassNotFoundException::class)
    internal fun registerDeviceService(currentDeviceType: DeviceType, map: Map<String, String>) {
        // Only the first call registers services. Later calls just record the new type and neither
        // re-register nor switch the pairing level.
        if (this.currentDeviceType == null) {
            when (currentDeviceType) {
                DeviceType.SAMSUNG -> {
                    // Pairing is turned OFF for Samsung discovery and ON for every other type.
                    DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.OFF)
                    if (map.isEmpty()) {
                        // An empty map falls back to DLNA discovered over SSDP.
                        DiscoveryManager.getInstance().registerDeviceService(
                            Class.forName("com.connectsdk.service.DLNAService") as Class<DeviceService>,
                            Class.forName("com.connectsdk.discovery.provider.SSDPDiscoveryProvider") as Class<DiscoveryProvider>
                        )
                    } else {
                        // An entry "DLNAService" to "SSDPDiscoveryProvider" resolves to
                        // com.connectsdk.service.DLNAService and
                        // com.connectsdk.discovery.provider.SSDPDiscoveryProvider. An unknown name
                        // throws ClassNotFoundException before currentDeviceType is set, so the
                        // next call tries the registration again.
                        for ((service, provider) in map) {
                            DiscoveryManager.getInstance().registerDeviceService(
                                Class.forName("com.connectsdk.service.$service") as Class<DeviceService>,
                                Class.forName("com.connectsdk.discovery.provider.$provider") as Class<DiscoveryProvider>
                            )
                        }
                    }
                }

                else -> {
                    DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON)
                    DiscoveryManager.getInstance().registerDefaultDeviceTypes()
                }
            }
        }
        // Set even when nothing was registered, which blocks every later registration.
        this.currentDeviceType = currentDeviceType
    }

    /**
     * Each field gets whatever getCapability returns for this device. A null one makes its
     * commands do nothing, because they are all called through ?.
     */
    internal fun setUpServices(device: ConnectableDevice) {
        deviceKeyControl = device.getCapability(KeyControl::class.java)
        deviceVolumeControl = device.getCapability(VolumeControl::class.java)
        // The volume is requested but the result is discarded, since both callbacks are empty.
        deviceVolumeControl?.getVolume(object : VolumeControl.VolumeListener {
            override fun onError(error: ServiceCommandError?) {
            }

            override fun onSuccess(volume: Float?) {
            }
        })
        deviceLauncher = device.getCapability(Launcher::class.java)
        deviceMediaControl = device.getCapability(MediaControl::class.java)
        deviceMediaPlayer = device.getCapability(MediaPlayer::class.java)
    }

    private fun startUpdating() {
        // Cancelling any running timer first keeps repeated Playing callbacks from stacking
        // several pollers.
        if (refreshTimer != null) {
            refreshTimer?.cancel()
            refreshTimer = null
        }
        // java.util.Timer runs its task on its own background thread, so getPosition is issued off
        // the main thread.
        refreshTimer = Timer()
        // Periodically report the playback position to Flutter
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The state can change between ticks, so each tick checks it again and sends no
                // request unless playing.
                if (mPlayState != MediaControl.PlayStateStatus.Playing) return
                deviceMediaControl?.getPosition(object : MediaControl.PositionListener {
                    override fun onError(error: ServiceCommandError?) {
                    }

                    override fun onSuccess(position: Long?) {
                        if (position != null) {
                            // The Long position is narrowed to Int here and widened back to Long
                            // in onCurrentPlayTime.
                            onCurrentPlayTime(position.toInt())
                        }
                    }
                })
            }
        }, 0L, REFRESH_INTERVAL_MS.toLong())
    }

    private fun stopUpdating() {
        // Safe to call repeatedly; it returns at once when no timer is running.
        if (refreshTimer == null) return
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * Releases videoPlayer at call time, before anyone subscribes, and leaves launchSession
     * untouched. The Observable emits true once and completes.
     */
    @SuppressLint("CheckResult")
    fun closeMedia(): Observable<Boolean> {
        // Release the video player
        videoPlayer?.disconnect()
        videoPlayer = null

        // Create an Observable that emits true and completes
        return Observable.create { emitter ->
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    @SuppressLint("CheckResult")
    fun connect(device: Device): Single<Boolean> {
        Log.d("SamsungRepository", "connect begin device: ${device.address}")
        // Nothing connects until the Single is subscribed; ConnectSubscriber receives this
        // repository and the target device.
        return Single.create(ConnectSubscriber(this, device))
    }

    /**
     * The listener reaches the client through a lateinit local set by the same statement. This throws
     * NullPointerException if no device is connected.
     */
    @SuppressLint("CheckResult")
    fun connectBroadcast(url: String) {
        lateinit var socketClient: WebSocketClient

        // Create a WebSocketClient object with the current device's IP address and store it
        socketClient = createSocketClient(connectedDevice!!.ipAddress, object : SocketListener {
            // Called when there's an error
            override fun onError(ex: Exception?) {
            }

            // Called when the socket connection is successful
            override fun onSuccess() {
                // Example: with url "None" the %VALUE% key becomes an empty string and metaTag is
                // "None"; any other url gives the key "data" with metaTag set to that url.
                var data = "{\"method\":\"ms.channel.emit\", \"params\":{\"event\":\"ed.apps.launch\", \"to\":\"host\",\"%VALUE%\":{\"appId\":\"org.tizen.browser\",\"action_type\":\"NATIVE_LAUNCH\",\"metaTag\":\"%URL%\"}}}"
                data = data.replace("%URL%", url)
                data = if (url == "None") {
                    data.replace("%VALUE%", "")
                } else {
                    data.replace("%VALUE%", "data")
                }
                // On connection the launch message is sent first, then the exit key press, then
                // the socket is closed, all in this order.
                socketClient.send(data)

                val disData = "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\", \"DataOfCmd\":\"KEY_EXIT\", \"TypeOfRemote\":\"SendRemoteKey\"}}"
                socketClient.send(disData)

                socketClient.disconnect()
            }
        })

        // Set the SSL socket factory for the WebSocketClient
        val context = createSSLContext()
        // When no TLS context could be built, the client connects with its default socket factory.
        if (context != null) {
            socketClient.setSSLSocketFactory(context.socketFactory)
        }

        // Connect to the WebSocket server
        socketClient.connect()
    }

    /**
     * Only videoPlayer is cleared, and only once the Single is subscribed. connectedDevice and the
     * capability fields stay as they are.
     */
    fun disconnect(): Single<Boolean> {
        return Single.create { emitter ->
            videoPlayer = null
            emitter.onSuccess(true)
        }
    }

    @SuppressLint("CheckResult")
    fun discover(
        deviceType: DeviceType,
        servicesMap: Map<String, String>
    ): Observable<Device> {
        // The list is cleared at call time, before subscription, so devices from an earlier
        // discovery are dropped even if the new Observable is never subscribed.
        listDevice.clear()
        return Observable.create(DiscoverSubscriber(this, deviceType, servicesMap))
    }

    fun getDeviceEmitter(): ObservableEmitter<Pair<Device, Throwable?>> {
        return deviceEmitter
    }

    /**
     * The passed context goes to Service.search, while DiscoveryManager receives its
     * applicationContext. Lost Samsung services are routed to onLost.
     */
    fun initContext(context: Context) {
        if (wasInitialized)
            return

        samsungSearch = Service.search(context)
        samsungSearch.setOnServiceLostListener { onLost(it) }
        DiscoveryManager.init(context.applicationContext)

        wasInitialized = true
    }

    override fun onCurrentPlayTime(position: Int) {
        // Reports the position together with the current totalMilliSeconds, which is -1 while the
        // duration is unknown.
        val seekingInfo = Community.SeekingInfo()
        seekingInfo.totalMilliSeconds = totalMilliSeconds
        seekingInfo.position = position.toLong()
        flutterApi?.notifyMediaSeeking(seekingInfo, OnCurrentPlayTimeReply)
    }

    /**
     * Stops only the timer and the Samsung search; videoPlayer, launchSession and the device
     * connection are not touched.
     */
    fun onDestroy() {
        stopUpdating()
        samsungSearch.stop()
    }

    fun onLost(service: Service?) {
        // The player is cleared only when the lost host matches the connected device. If the
        // service and connectedDevice are both null, null equals null and the player is cleared
        // too.
        if (service?.uri?.host == connectedDevice?.ipAddress) {
            videoPlayer = null
        }
        // An event is emitted for every lost service. Its port is fixed at "8002", and a null
        // service gives empty id, name and host.
        deviceEmitter.onNext(
            Pair(
                Device(
                    service?.id.orEmpty(),
                    service?.name.orEmpty(),
                    DeviceType.SAMSUNG,
                    service?.uri?.host.orEmpty(),
                    "8002",
                    "",
                    "",
                    JSONObject()
                ),
                DeviceDisconnectedException()
            )
        )
    }

    /**
     * Unlike playStateListener, these callbacks never start or stop the position timer and never
     * set isFinish.
     */
    override fun onPause() {
        mPlayState = MediaControl.PlayStateStatus.Paused

        val stateInfo = Community.StateInfo()
        stateInfo.isPlaying = mPlayState == MediaControl.PlayStateStatus.Playing
        flutterApi?.notifyMediaPlayState(
            stateInfo,
            OnPauseReply(stateInfo)
        )
    }

    override fun onPlay() {
        mPlayState = MediaControl.PlayStateStatus.Playing

        // Create a new StateInfo object to hold information about the media state
        val stateInfo = Community.StateInfo()
        // Set the isPlaying property of the stateInfo object based on the current playback state
        stateInfo.isPlaying = mPlayState == MediaControl.PlayStateStatus.Playing
        // Call the notifyMediaPlayState method of the flutterApi object to notify the Flutter app of the new playback state
        flutterApi?.notifyMediaPlayState(stateInfo, OnPlayReply(stateInfo))
    }

    override fun onStart() {
        // Behaves like onPlay except for the reply object given to Flutter.
        mPlayState = MediaControl.PlayStateStatus.Playing
        val stateInfo = Community.StateInfo()
        stateInfo.isPlaying = mPlayState == MediaControl.PlayStateStatus.Playing
        flutterApi?.notifyMediaPlayState(
            stateInfo,
            OnStartReply(stateInfo)
        )
    }

    override fun onStreamingStarted(duration: Int) {
        // The Int duration is widened and replaces any value from durationListener.
        totalMilliSeconds = duration.toLong()
    }

    /**
     * All arguments are handed to PlayMediaSubscribe, which does the work only when the Observable
     * is subscribed; inPlaylist may be null.
     */
    @SuppressLint("CheckResult")
    fun playMedia(
        url: String,
        mimeType: String,
        title: String,
        description: String,
        icon: String,
        shouldLoop: Boolean,
        inPlaylist: Boolean? = false
    ): Observable<Boolean> {
        // Create an observable that will emit a boolean value when the media is successfully played
        return Observable.create(
            PlayMediaSubscribe(
                this,
                inPlaylist,
                mimeType,
                url,
                title,
                description,
                icon,
                shouldLoop
            )
        )
    }

    /**
     * Navigation keys go through KeyControl with null listeners, so their results are ignored.
     * PLAY, PAUSE and PLAY_PAUSE all toggle, so PLAY while mPlayState is Playing pauses. STOP and
     * the seek commands always go through MediaControl and never through videoPlayer, and any
     * other command is ignored.
     */
    fun postCommand(command: Command) {
        io.flutter.Log.d("SamsungRepository", "postCommand: $command")
        when (command) {
            Command.LEFT -> deviceKeyControl?.left(null)
            Command.RIGHT -> deviceKeyControl?.right(null)
            Command.UP -> deviceKeyControl?.up(null)
            Command.DOWN -> deviceKeyControl?.down(null)
            Command.OK -> deviceKeyControl?.ok(null)
            Command.BACK -> deviceKeyControl?.back(null)
            Command.HOME -> deviceKeyControl?.home(null)
            Command.PLAY, Command.PAUSE, Command.PLAY_PAUSE -> playPause()

            Command.STOP -> deviceMediaControl?.stop(null)

            Command.SEEK_FORWARD -> deviceMediaControl?.fastForward(null)
            Command.SEEK_BACKWARD -> deviceMediaControl?.rewind(null)

            else -> {}
        }
    }

    fun seek(position: Long) {
        Log.d("SamsungRepository", "seek position: $position")
        // A connected videoPlayer takes priority; its millisecond position is narrowed with toInt.
        // Otherwise MediaControl receives the full Long.
        if (videoPlayer != null && videoPlayer?.isConnected == true) {
            videoPlayer?.seekTo(position.toInt(), TimeUnit.MILLISECONDS)
            Log.d("SamsungRepository", "seek success")
        } else {
            deviceMediaControl?.seek(position, SeekResponseListener())
        }
    }

    fun setFlutterApi(flutterApi: Community.Api) {
        this.flutterApi = flutterApi
    }

    fun setVolume(volumeLevel: Float) {
        // Does nothing before setUpServices or when the device has no VolumeControl.
        deviceVolumeControl?.setVolume(volumeLevel, SetVolumeListener())
    }

    @SuppressLint("CheckResult")
    fun stopBroadcast() {
        if (connectedDevice != null) {
            val service = getSamsungService(connectedDevice!!.ipAddress)

            Log.d(
                "SamsungRepository",
                "connectBroadcast: ${connectedDevice?.ipAddress}"
            )
            val application =
                service.createApplication("org.tizen.browser", "org.tizen.browser")
            application?.stop(StopBroadcastListener())
        }
    }

    fun stopDiscover() {
        // samsungSearch is lateinit, so this throws if initContext has not run.
        samsungSearch.stop()
    }

    /**
     * Callbacks handed to SamsungSocketClient. In connectBroadcast, onSuccess sends the messages
     * and closes the socket, and onError does nothing.
     */
    interface SocketListener {
        fun onError(ex: Exception?)
        fun onSuccess()
    }
}
