/*
 * Routes TV control requests to one of six brand repositories (Roku, Chromecast, Samsung, LG,
 * Garralia, FireTV) or to an optional all-brand repository. Every brand repository is built with
 * the same device emitter and the same mutable list of ConnectableDevice. The brand last passed to
 * discoverDevices (except ALL) or to connectDevice is kept in _deviceType, and most media and
 * remote-control calls branch on it; disconnectDevice resets it to NONE. initAllRepositoryContext
 * must run before discoverDevices with ALL, and it also turns on the pairing-level changes in
 * connectDevice. Lifecycle calls such as initContext, setFlutterApi, stopDiscover and onDestroy
 * are passed on to every brand repository.
 */
package co.garrebex.fluttv.service

import android.content.Context
import android.util.Log

import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.all.AllRepository
import co.garrebex.fluttv.service.chromecast.ChromeCastRepository
import co.garrebex.fluttv.service.firetv.FireTVRepository
import co.garrebex.fluttv.service.lg.LGRepository
import co.garrebex.fluttv.service.roku.RokuRepository
import co.garrebex.fluttv.service.samsung.SamsungRepository
import co.garrebex.fluttv.service.garralia.GarraliaRepository

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single


/**
 * deviceEmitter is not used directly here; it is handed to each brand repository when that
 * repository is built.
 */
class TVConnectionService(val deviceEmitter: ObservableEmitter<Pair<Device, Throwable?>>) :
    ConnectionService {
    /**
     * The same list instance goes to all six brand repositories and to AllRepository, so they all
     * work on one collection of ConnectableDevice.
     */
    private val listDevice = mutableListOf<ConnectableDevice>()
    /**
     * Stays NONE until discoverDevices or connectDevice sets it. While it is NONE, the dispatching
     * methods return Observable.empty(), return null or do nothing.
     */
    private var _deviceType = DeviceType.NONE
    private val rokuRepo = RokuRepository(deviceEmitter, listDevice)
    private val chromecastRepo = ChromeCastRepository(deviceEmitter, listDevice)
    private val samsungRepo = SamsungRepository(deviceEmitter, listDevice)
    private val lgRepo = LGRepository(deviceEmitter, listDevice)
    private val garraliaRepo = GarraliaRepository(deviceEmitter, listDevice)
    private val fireTVRepo = FireTVRepository(deviceEmitter, listDevice)
    /**
     * Stays null until initAllRepositoryContext runs. Besides serving ALL discovery, a non-null
     * value is the switch that lets connectDevice change the DiscoveryManager pairing level.
     */
    private var allRepository: AllRepository? = null
    /**
     * Picks the repository by the requested type, not by _deviceType. Chromecast's discover takes
     * only the services map. NONE, or any type that matches no branch, gets an empty Observable.
     */
    @Throws(ClassNotFoundException::class)
    override fun discoverDevices(
        deviceType: DeviceType,
        services: Map<String, String>
    ): Observable<Device> {
        Log.d("ConnectionService", "discoverDevices: ${deviceType.type}")
        // ALL is kept out of _deviceType so that a brand chosen earlier survives a discovery
        // across all brands. For example, after connecting to an LG device, discoverDevices(ALL)
        // leaves _deviceType as LG, and playMedia still goes to lgRepo.
        if (deviceType != DeviceType.ALL) {
            _deviceType = deviceType
        }
        return if (deviceType == DeviceType.ROKU) rokuRepo.discover(deviceType, services)
        else if (deviceType == DeviceType.CHROMECAST) chromecastRepo.discover(services)
        else if (deviceType == DeviceType.SAMSUNG) samsungRepo.discover(deviceType, services)
        else if (deviceType == DeviceType.LG) lgRepo.discover(deviceType, services)
        else if (deviceType == DeviceType.GARRALIA) garraliaRepo.discover(deviceType, services)
        else if (deviceType == DeviceType.FIRETV) fireTVRepo.discover(deviceType, services)
        else if (deviceType == DeviceType.ALL) allRepository!!.discover(deviceType, services)
        else Observable.empty()
    }

    /**
     * Dispatches on the stored _deviceType, so it acts on the brand most recently connected or
     * discovered. When no brand is set, it returns an empty Observable.
     */
    override fun closeMedia(): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.closeMedia()
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.closeMedia()
        else if (_deviceType == DeviceType.SAMSUNG) samsungRepo.closeMedia()
        else if (_deviceType == DeviceType.LG) lgRepo.closeMedia()
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.closeMedia()
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.closeMedia()
        else Observable.empty()
    }

    /**
     * _deviceType is assigned before the type is checked. A device of an unsupported type
     * therefore still replaces the current brand: a device of type NONE returns false and sets
     * _deviceType to NONE.
     */
    override fun connectDevice(device: Device): Single<Boolean> {
        _deviceType = device.deviceType
        return if (device.deviceType == DeviceType.ROKU) {
            // The pairing level is changed only after initAllRepositoryContext has run. Roku
            // switches pairing OFF while the other brands switch it ON. Garralia leaves the level as
            // it was.
            if (allRepository != null) DiscoveryManager.getInstance()
                .setPairingLevel(DiscoveryManager.PairingLevel.OFF)
            rokuRepo.connect(device)
        } else if (device.deviceType == DeviceType.CHROMECAST) {
            if (allRepository != null) DiscoveryManager.getInstance()
                .setPairingLevel(DiscoveryManager.PairingLevel.ON)
            chromecastRepo.connect(device)
        } else if (device.deviceType == DeviceType.SAMSUNG) {
            if (allRepository != null) DiscoveryManager.getInstance()
                .setPairingLevel(DiscoveryManager.PairingLevel.ON)
            samsungRepo.connect(device)
        } else if (device.deviceType == DeviceType.LG) {
            if (allRepository != null) DiscoveryManager.getInstance()
                .setPairingLevel(DiscoveryManager.PairingLevel.ON)
            lgRepo.connect(device)
        } else if (device.deviceType == DeviceType.GARRALIA) {
            garraliaRepo.connect(device)
        } else if (device.deviceType == DeviceType.FIRETV) {
            if (allRepository != null) DiscoveryManager.getInstance()
                .setPairingLevel(DiscoveryManager.PairingLevel.ON)
            fireTVRepo.connect(device)
        } else {
            // An unsupported type is reported as a false result, not as an error signal.
            Single.just(false)
        }
    }

    /**
     * Only the six known brands reset _deviceType to NONE. For any other type, Single.just(false)
     * is returned and the stored brand is kept. Samsung's disconnect takes no device argument.
     */
    override fun disconnectDevice(device: Device): Single<Boolean> {
        return if (device.deviceType == DeviceType.ROKU) {
            _deviceType = DeviceType.NONE
            rokuRepo.disconnect(device)
        } else if (device.deviceType == DeviceType.CHROMECAST) {
            _deviceType = DeviceType.NONE
            chromecastRepo.disconnect(device)
        } else if (device.deviceType == DeviceType.SAMSUNG) {
            _deviceType = DeviceType.NONE
            samsungRepo.disconnect()
        } else if (device.deviceType == DeviceType.LG) {
            _deviceType = DeviceType.NONE
            lgRepo.disconnect(device)
        } else if (device.deviceType == DeviceType.GARRALIA) {
            _deviceType = DeviceType.NONE
            garraliaRepo.disconnect(device)
        } else if (device.deviceType == DeviceType.FIRETV) {
            _deviceType = DeviceType.NONE
            fireTVRepo.disconnect(device)
        } else {
            Single.just(false)
        }
    }

    /**
     * Only Roku and Chromecast handle hold and release. keyRelease below follows the same rule,
     * and for every other brand the command is dropped without notice.
     */
    override fun keyHold(command: Command) {
        if (_deviceType == DeviceType.ROKU) {
            rokuRepo.keyHold(command)
        } else if (_deviceType == DeviceType.CHROMECAST) {
            chromecastRepo.keyHold(command)
        }
    }

    override fun keyRelease(command: Command) {
        if (_deviceType == DeviceType.ROKU) {
            rokuRepo.keyRelease(command)
        } else if (_deviceType == DeviceType.CHROMECAST) {
            chromecastRepo.keyRelease(command)
        }
    }

    /**
     * Samsung and Garralia have no channel list, so they get an empty Observable, as does NONE.
     */
    override fun listChannel(): Observable<List<Any>> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.listChannel()
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.listChannel()
        else if (_deviceType == DeviceType.LG) lgRepo.listChannel()
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.listChannel()
        else Observable.empty()
    }

    /**
     * Tears down the six brand repositories in a fixed order. allRepository is not called here.
     */
    override fun onDestroy() {
        rokuRepo.onDestroy()
        chromecastRepo.onDestroy()
        samsungRepo.onDestroy()
        lgRepo.onDestroy()
        garraliaRepo.onDestroy()
        fireTVRepo.onDestroy()
    }

    /**
     * Roku and Chromecast need no pairing; other types get an empty Observable.
     */
    override fun pair(device: Device): Observable<Boolean> {
        return if (device.deviceType == DeviceType.ROKU) rokuRepo.pair(device)
        else if (device.deviceType == DeviceType.CHROMECAST) chromecastRepo.pair(device)
        else Observable.empty()
    }

    /**
     * openBrowser, openHulu, openNetflix and openYoutube below all reach only Roku and Chromecast,
     * and give an empty Observable for every other brand. url is passed on unchanged, null
     * included.
     */
    override fun openBrowser(url: String?): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.openBrowser(url)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.openBrowser(url)
        else Observable.empty()
    }

    /**
     * Unlike the streaming shortcuts above, openChannel also serves LG and FireTV, the same brands
     * that listChannel supports apart from Roku and Chromecast.
     */
    override fun openChannel(channelID: String): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.openChannel(channelID)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.openChannel(channelID)
        else if (_deviceType == DeviceType.LG) lgRepo.openChannel(channelID)
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.openChannel(channelID)
        else Observable.empty()
    }

    override fun openHulu(url: String?): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.openHulu(url)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.openHulu(url)
        else Observable.empty()
    }

    override fun openNetflix(url: String?): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.openNetflix(url)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.openNetflix(url)
        else Observable.empty()
    }

    override fun openYoutube(url: String?, startTime: Float): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.openYoutube(url, startTime)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.openYoutube(url, startTime)
        else Observable.empty()
    }

    /**
     * All seven arguments are passed unchanged to the selected brand repository, including a null
     * inPlaylist. When no brand is set, the result is empty.
     */
    override fun playMedia(
        url: String,
        mimeType: String,
        title: String,
        description: String,
        icon: String,
        shouldLoop: Boolean,
        inPlaylist: Boolean?
    ): Observable<Boolean> {
        return if (_deviceType == DeviceType.ROKU) rokuRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else if (_deviceType == DeviceType.SAMSUNG) samsungRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else if (_deviceType == DeviceType.LG) lgRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.playMedia(
            url,
            mimeType,
            title,
            description,
            icon,
            shouldLoop,
            inPlaylist
        )
        else Observable.empty()
    }

    /**
     * Covers all six brands. When _deviceType is NONE, the command is ignored.
     */
    override fun postCommand(command: Command) {
        if (_deviceType == DeviceType.ROKU) rokuRepo.postCommand(command)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.postCommand(command)
        else if (_deviceType == DeviceType.LG) lgRepo.postCommand(command)
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.postCommand(command)
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.postCommand(command)
        else if (_deviceType == DeviceType.SAMSUNG) samsungRepo.postCommand(command)
    }

    /**
     * Roku is not served here, so seeking on a Roku device does nothing. The position is forwarded
     * without conversion.
     */
    override fun seek(position: Long) {
        if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.seek(position)
        else if (_deviceType == DeviceType.LG) lgRepo.seek(position)
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.seek(position)
        else if (_deviceType == DeviceType.SAMSUNG) samsungRepo.seek(position)
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.seek(position)
    }

    /**
     * Always goes to fireTVRepo, whatever the device's type or the current _deviceType is.
     */
    override fun sendAdbConnect(device: Device): Observable<Boolean> {
        return fireTVRepo.sendAdbConnect(device)
    }

    /**
     * Data is forwarded only when the current brand is Chromecast; otherwise it is dropped.
     */
    override fun sendData(data: String) {
        if (_deviceType == DeviceType.CHROMECAST)
            chromecastRepo.sendData(data)
    }

    /**
     * The key is forwarded only when the current brand is LG; for any other brand the call does
     * nothing.
     */
    override fun sendPairKey(key: String) {
        if (_deviceType == DeviceType.LG)
            lgRepo.sendPairKey(key)
    }

    /**
     * Samsung is the one brand left out, so text sent while connected to Samsung is ignored.
     */
    override fun sendText(text: String?) {
        if (_deviceType == DeviceType.ROKU) rokuRepo.sendText(text)
        else if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.sendText(text)
        else if (_deviceType == DeviceType.LG) lgRepo.sendText(text)
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.sendText(text)
        else if (_deviceType == DeviceType.FIRETV) fireTVRepo.sendText(text)
    }

    /**
     * The same API object is given to every brand repository, so callbacks are available whichever
     * brand is connected later. allRepository does not receive it.
     */
    override fun setFlutterApi(flutterApi: Community.Api) {
        chromecastRepo.setFlutterApi(flutterApi)
        rokuRepo.setFlutterApi(flutterApi)
        samsungRepo.setFlutterApi(flutterApi)
        lgRepo.setFlutterApi(flutterApi)
        garraliaRepo.setFlutterApi(flutterApi)
        fireTVRepo.setFlutterApi(flutterApi)
    }

    /**
     * Only Chromecast, LG, Garralia and Samsung take a volume level. Roku and FireTV ignore the
     * call.
     */
    override fun setVolume(volumeLevel: Float) {
        if (_deviceType == DeviceType.CHROMECAST) chromecastRepo.setVolume(volumeLevel)
        else if (_deviceType == DeviceType.LG) lgRepo.setVolume(volumeLevel)
        else if (_deviceType == DeviceType.GARRALIA) garraliaRepo.setVolume(volumeLevel)
        else if (_deviceType == DeviceType.SAMSUNG) samsungRepo.setVolume(volumeLevel)
    }

    /**
     * Stops every brand's discovery, not only the current brand's. The ?. skips AllRepository when
     * initAllRepositoryContext never ran.
     */
    override fun stopDiscover() {
        chromecastRepo.stopDiscover()
        rokuRepo.stopDiscover()
        samsungRepo.stopDiscover()
        lgRepo.stopDiscover()
        garraliaRepo.stopDiscover()
        fireTVRepo.stopDiscover()
        allRepository?.stopDiscover()
    }
    /**
     * allRepository is not reached here. It receives its context only through
     * initAllRepositoryContext.
     */
    override fun initContext(context: Context) {
        rokuRepo.initContext(context)
        chromecastRepo.initContext(context)
        samsungRepo.initContext(context)
        lgRepo.initContext(context)
        garraliaRepo.initContext(context)
        fireTVRepo.initContext(context)
    }

    /**
     * Creates AllRepository at most once. A second call keeps the first instance and ignores the
     * new context. For example, calling it with context A and then with context B leaves the
     * repository set up with A.
     */
    fun initAllRepositoryContext(context: Context) {
        if (allRepository == null)
            allRepository = AllRepository(listDevice).also {
                it.initContext(context)
            }
    }

    /**
     * Checks the given type string against each DeviceType's type value, independent of
     * _deviceType. Samsung and Chromecast always answer true, LG asks its repository, and every
     * other string gives false.
     */
    fun isSupportBrowser(deviceType: String): Boolean {
        return when (deviceType) {
            DeviceType.LG.type -> {
                lgRepo.isSupportBrowser()
            }

            DeviceType.SAMSUNG.type -> {
                true
            }

            DeviceType.CHROMECAST.type -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * A null url does nothing. Otherwise the url is forwarded only when the current brand is
     * Samsung, LG or Chromecast.
     */
    fun connectBroadcast(url: String?) {
        url?.let {
            when (_deviceType) {
                DeviceType.SAMSUNG -> {
                    samsungRepo.connectBroadcast(it)
                }

                DeviceType.LG -> {
                    lgRepo.connectBroadcast(it)
                }

                DeviceType.CHROMECAST -> {
                    chromecastRepo.connectBroadcast(it)
                }

                else -> {}
            }
        }
    }

    /**
     * Follows the brand set in _deviceType. For Roku, closeMedia is called instead of a broadcast
     * stop. Any other brand, and NONE, does nothing.
     */
    fun stopBroadcast() {
        when (_deviceType) {
            DeviceType.SAMSUNG -> {
                samsungRepo.stopBroadcast()
            }

            DeviceType.LG -> {
                lgRepo.stopBroadcast()
            }

            DeviceType.CHROMECAST -> {
                chromecastRepo.stopBroadcast()
            }

            DeviceType.ROKU -> {
                rokuRepo.closeMedia()
            }

            else -> {

            }
        }
    }

    /**
     * Returns null, not an empty Observable, for every brand other than Roku and LG, so callers
     * must check for null.
     */
    fun displayImage(url: String, mimeType: String): Observable<Boolean>? {
        return if (_deviceType == DeviceType.ROKU)
            rokuRepo.displayImage(url, mimeType)
        else if (_deviceType == DeviceType.LG)
            // LG shows the image through playMedia with empty title, description and icon, no
            // looping, and inPlaylist set to true.
            lgRepo.playMedia(url, mimeType, "", "", "", false, true)
        else
            null
    }
}
