package co.garrebex.fluttv.service

import android.content.Context

import co.garrebex.fluttv.plugins.Community

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * What the plug-in asks of the TVs; TVConnectionService routes each call to one brand.
 */
interface ConnectionService {
    fun initContext(context: Context)

    fun setFlutterApi(api: Community.Api)

    /**
     * Discover devices of the given type.
     */
    @Throws(ClassNotFoundException::class)
    fun discoverDevices(deviceType: DeviceType, params: Map<String, String>): Observable<Device>

    fun stopDiscover()

    /**
     * Connect to a device.
     */
    fun connectDevice(device: Device): Single<Boolean>

    /**
     * Disconnect a device.
     */
    fun disconnectDevice(device: Device): Single<Boolean>

    fun sendAdbConnect(device: Device): Observable<Boolean>

    fun sendPairKey(key: String)

    fun postCommand(command: Command)

    fun keyHold(command: Command)

    fun keyRelease(command: Command)

    fun pair(device: Device): Observable<Boolean>

    /**
     * Default arguments apply only to Kotlin callers. Implementations receive "" and 0f when the
     * caller omits them.
     */
    fun openYoutube(videoId: String? = "", deepLinkParams: Float = 0f): Observable<Boolean>

    fun openNetflix(videoId: String? = ""): Observable<Boolean>

    fun openHulu(videoId: String? = ""): Observable<Boolean>

    fun openBrowser(url: String? = "google.com"): Observable<Boolean>

    /**
     * Open target app by id.
     */
    fun openChannel(id: String): Observable<Boolean>

    fun listChannel(): Observable<List<Any>>

    fun sendData(data: String)

    fun sendText(value: String?)

    /**
     * shouldLoop has no default and follows defaulted parameters, so callers that skip those
     * must pass it by name.
     */
    fun playMedia(mediaUrl: String, mediaType: String, title: String = "Roki Remote Playing", description: String = "Roki Remote for Roku", imageUrl: String = "", shouldLoop: Boolean, inPlaylist: Boolean? = false): Observable<Boolean>

    fun closeMedia(): Observable<Boolean>

    fun seek(time: Long)

    fun setVolume(volume: Float)

    fun onDestroy()
}
