/*
 * Bridges Flutter platform-channel calls to a TV connection service and reports outcomes back to
 * Dart through the Community.Api callbacks. Constructing the plugin subscribes to a device-event
 * stream, and that subscription is what creates the connection service. onAttachedToEngine must
 * run before any platform call, because it assigns context and flutterApi and hands both to the
 * service. Most calls follow one path: check and convert the argument, ask the service for an Rx
 * stream, run the work on the io scheduler and deliver results on the main thread, then forward
 * success or failure to a notify method. Errors that have no notify method are only printed.
 */
package co.garrebex.fluttv

import android.content.Context
import android.util.Log

import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.error.DeviceNotFoundException
import co.garrebex.fluttv.plugins.Community
import co.garrebex.fluttv.service.Channel
import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import co.garrebex.fluttv.service.DeviceType
import co.garrebex.fluttv.service.TVConnectionService

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

import org.json.JSONObject

class FluttvPlugin: FlutterPlugin, Community.PlatformApi, ActivityAware {

  // Subscribing creates the connection service, which pushes device events into this stream
  private val deviceObservable = Observable.create<Pair<Device, Throwable?>> { emitter ->
    Log.d("PluginHandler", "created deviceObservable")
    // The create block runs synchronously when init subscribes, so connectionService is assigned
    // during construction, and the service keeps the emitter to push (device, error) pairs later.
    connectionService = TVConnectionService(emitter)
  }

  init {
    // The returned Disposable is not kept, so this subscription lasts as long as the plugin. No
    // scheduler is set, so onNext runs on whichever thread the service emits from. Only pairs
    // whose error is DeviceDisconnectedException reach Dart; every other pair is only logged.
    deviceObservable.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { next ->
        Log.i("PluginHandler", "deviceObservable onNext: device: ${next.first}, exception: ${next.second}")
        if (next.second is DeviceDisconnectedException) {
          Log.i("PluginHandler", "deviceObservable device disconnected: device: ${next.first.name}")
          flutterApi.notifyDeviceDisconnected(next.first.toCommunityDevice(), { })
        }
      }
    )
  }


  /**
   * Application context, assigned in onAttachedToEngine and needed by discover when the filter
   * type is ALL.
   */
  private lateinit var context: Context
  private var activity: FlutterActivity? = null
  /**
   * Handle of the running discovery subscription, replaced by each discover call.
   */
  private var discovery: Disposable? = null
  /**
   * Outgoing channel to Dart; every notify call depends on onAttachedToEngine having assigned it
   * first.
   */
  internal lateinit var flutterApi: Community.Api
  internal lateinit var connectionService: TVConnectionService

  override fun closeMedia() {
    val c = connectionService.closeMedia()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

      c.subscribeBy(
        onError = { it.printStackTrace() },
        onComplete = { },
        onNext = { }
      )
  }


  /**
   * The returned result reports only that the request was accepted. The real outcome arrives later
   * through notifyDeviceConnected or notifyConnectionFailed. A null argument returns a fresh
   * ApiResult whose isSuccess is never set here.
   */
  override fun connect(arg: Community.Device?): Community.ApiResult {
    Log.e(TAG,"arg: $arg")
    if (arg == null) {
      Log.e(TAG,"argument is null")
      return Community.ApiResult()
    }

    // convert arg to device
    val d = Device(arg)

    Log.e(TAG, "device: $d")

    if (d.deviceType == DeviceType.FIRETV) {
      // The media control of a Fire TV, and the routing of later calls to it, come from
      // connectDevice; its keys, text and apps go over ADB.
      connectionService.connectDevice(d).subscribeOn(Schedulers.io()).subscribeBy(onError = { it.printStackTrace() })
      // Only this ADB stream decides what Dart hears for a Fire TV, because an error from
      // connectDevice above is only printed. It finishes through onComplete with no items.
      val c = connectionService.sendAdbConnect(d)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

      c.subscribeBy(
        onError = {
          var result = Community.ApiResult()
          result.isSuccess =false
          flutterApi.notifyConnectionFailed(result, { })
        },
        onComplete = {
          Log.i("PluginHandler", "sendAdbConnect: connected to device: ${d}")
          flutterApi.notifyDeviceConnected(arg, { })
        }
      )
    }
    else {
      val c = connectionService.connectDevice(d)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

      // connectDevice emits one boolean. notifyDeviceConnected is sent whatever that value is, and
      // the value is only logged.
      c.subscribeBy(
        onError = {
          var result = Community.ApiResult()
          result.isSuccess = false
          flutterApi.notifyConnectionFailed(result, { })
        },

        onSuccess = { success ->
          Log.i("PluginHandler", "connectDevice: connected to device: ${d}, success: ${success}")
          flutterApi.notifyDeviceConnected(arg, { })
        }
      )
    }

    // This runs before either subscription above has produced anything.
    var result = Community.ApiResult()
    result.isSuccess = true
    return result
  }

  override fun connectBroadcast(request: Community.OpenAppRequest?) {
    connectionService.connectBroadcast(request?.content)
  }


  override fun disconnect(arg: Community.Device?) {
    Log.e(TAG,"arg: $arg")
    if (arg == null) {
      Log.e(TAG,"argument is null")
      return
    }

    // convert arg to device
    val d = Device(arg)

    Log.e(TAG, "device: $d")

    // On success, Dart is notified with the device converted back from d rather than with the
    // original arg.
    val c = connectionService.disconnectDevice(d)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onSuccess = { success ->
        Log.i("PluginHandler", "disconnectDevice: connected to device: ${d}, success: ${success}")
        flutterApi.notifyDeviceDisconnected(d.toCommunityDevice(), { })
      }
    )
  }

  /**
   * A null filter makes the local helper log and throw DeviceNotFoundException, so the return
   * after it is never reached.
   */
  override fun discover(arg: Community.DeviceFilter?) {
    fun throwNotFoundException(message: String) {
      Log.e(TAG, message)
      throw DeviceNotFoundException(message)
    }

    if (arg == null) {
      throwNotFoundException("arguments isEmpty")
      return
    }

    // The filter's type string is matched against each DeviceType.type; a string that matches
    // none, such as "xyz", falls back to DeviceType.NONE.
    val t = (DeviceType.values().find { v -> v.type == arg.type }) ?: DeviceType.NONE

    val params = LinkedHashMap<String, String>()
    for ((key, value) in arg.services.iterator()) {
      if (key is String && value is String) {
        params[key] = value
      }
    }

    // Only the ALL type needs the service's repositories initialised with the application context
    // before discovery starts.
    if (t == DeviceType.ALL) {
      connectionService.initAllRepositoryContext(context)
    }

    // Each device emitted is pushed to Dart as soon as it arrives. doOnError logs the message
    // first, and then the subscriber's onError prints the stack trace.
    val c = connectionService.discoverDevices(t, arg.services as Map<String, String>)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .doOnError {
        Log.e("PluginHandler", "discoverDevices error: ${it.message}")
      }

    // A new discovery ends the one before it, so that one's listener stops reporting.
    discovery?.dispose()
    discovery = c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { device ->
        Log.i("PluginHandler", "onDeviceAdded: detected device: ${device}")
        flutterApi.notifyDeviceFound(device.toCommunityDevice(), { })
      }
    )
  }

  /**
   * Nothing subscribes here; the caller has to subscribe for the image to be sent.
   */
  fun displayImage(url: String, mimeType: String): Observable<Boolean>? {
    return connectionService.displayImage(url, mimeType)
  }

  fun getApiHandler(): Community.Api {
    return flutterApi
  }

  fun isSupportBrowser(deviceType: String): Boolean {
    return connectionService.isSupportBrowser(deviceType)
  }

  /**
   * The command string is looked up by Command.cmd. An unknown string becomes Command.NONE and is
   * still passed to the service. keyRelease ends the hold that this starts.
   */
  override fun keyHold(command: Community.Command?) {
    if (command != null) {
      val c = (Command.values().find { v -> v.cmd  == command.command }) ?: Command.NONE
      connectionService.keyHold(c)
      return
    }

    Log.e(TAG, "argument is null")
  }

  override fun keyRelease(command: Community.Command?) {
    if (command != null) {
      val c = (Command.values().find { v -> v.cmd  == command.command }) ?: Command.NONE
      connectionService.keyRelease(c)
      return
    }

    Log.e(TAG, "argument is null")
  }

  override fun listApp() {
    Log.i("PluginHandler", "received signal listApp")

    val c = connectionService.listChannel()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    // Each emitted list may hold Channel objects or plain strings, and each entry is reported to
    // Dart as a separate notifyAppFound call.
    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { list ->
        list.forEach { c ->
          if (c is Channel) {
            flutterApi.notifyAppFound(c.toTVApp(), { })
          }
          else if (c is String) {
            // A string entry is split by position. For example, "launch=com.example.player" gives
            // the id "com.example.player", the text after the first "=", and the name "player",
            // the text after the last ".". If there is no "=" or no ".", indexOf returns -1, so
            // the whole string is used.
            val indexOfFirstEqual = c.indexOf("=")
            val indexOfLastDot = c.lastIndexOf(".")
            var tvApp = Community.TVApp()
            tvApp.id = c.substring(indexOfFirstEqual + 1)

            tvApp.name =c.substring(indexOfLastDot + 1)
            tvApp.iconURL = ""
            flutterApi.notifyAppFound(tvApp, { })
          }
        }
      }
    )
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // A host activity that is not a FlutterActivity, such as a fragment-based one, leaves it null.
    activity = binding.activity as? FlutterActivity
  }

  /**
   * Order matters: this object is registered as the handler for Dart calls, then the outgoing Api
   * is built, then the existing service gets the context and the Api.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    Log.d("PluginHandler", "onAttachedToEngine")
    context = flutterPluginBinding.applicationContext
    Community.PlatformApi.setup(flutterPluginBinding.binaryMessenger, this)
    flutterApi = Community.Api(flutterPluginBinding.binaryMessenger)
    connectionService.initContext(flutterPluginBinding.applicationContext)
    connectionService.setFlutterApi(flutterApi)
  }

  override fun onDetachedFromActivity() {

  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  /**
   * Passing null unregisters this handler from the messenger before the service cleans up.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    Community.PlatformApi.setup(binding.binaryMessenger, null)
    connectionService.onDestroy()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity as? FlutterActivity
  }

  override fun openApp(arg: Community.TVApp?) {
    if (arg == null) {
      Log.e(TAG,"argument is null")
      return
    }
    // The id is passed to openChannel unchanged.
    var id = arg.id

    val c = connectionService.openChannel(id)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { }
    )
  }

  /**
   * A null request passes null content to the service; openHulu, openNetflix and openYoutube do
   * the same.
   */
  override fun openBrowser(command: Community.OpenAppRequest?) {
    val c = connectionService.openBrowser(command?.content)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { }
    )
  }

  override fun openHulu(command: Community.OpenAppRequest?) {
    val c = connectionService.openHulu(command?.content)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { }
    )
  }

  override fun openNetflix(command: Community.OpenAppRequest?) {
    val c = connectionService.openNetflix(command?.content)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { }
    )
  }

  override fun openYoutube(command: Community.OpenAppRequest?) {
    // A missing startTime means playback starts at 0; for example, a startTime of 90 becomes
    // 90.0f.
    val startTime = if (command?.startTime != null) command.startTime!!.toFloat() else 0.0f
    val c = connectionService.openYoutube(command?.content, startTime)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
      onError = { it.printStackTrace() },
      onComplete = { },
      onNext = { }
    )
  }

  override fun playMedia(command: Community.PlayMediaRequest?) {
    if (command == null) {
      Log.e(TAG, "argument is null")
      return
    }

    // One MediaResult is shared by both callbacks: isCompleted is false after an error and true
    // after completion. onNext is ignored, so Dart hears only the final outcome.
    var mr = Community.MediaResult()

    val c = connectionService.playMedia(
        command.url, command.mimeType, command.title, command.description,
        command.icon,
        command.loop,
        command.inPlaylist
    ).observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

    c.subscribeBy(
        onError = {
          Log.i("PluginHandler", "playMedia error:  ${it.message}")
          mr.isCompleted = false
          flutterApi.notifyMediaLoading(mr, { })
        },
        onComplete = {
          mr.isCompleted = true
          flutterApi.notifyMediaLoading(mr , { })
        },
        onNext = { }
    )

  }

  /**
   * Uses the same Command lookup as keyHold, so an unknown string is posted as Command.NONE.
   */
  override fun postCommand(command: Community.Command?) {
    if (command != null) {
      val c = (Command.values().find { v -> v.cmd  == command.command }) ?: Command.NONE
      connectionService.postCommand(c)
      return
    }
    Log.e(TAG, "argument is null")
  }

  override fun seek(seekingInfo: Community.SeekingInfo?) {
    if (seekingInfo == null || seekingInfo.position == null) {
      Log.e(TAG, "argument is null")
      return
    }

    connectionService.seek(seekingInfo.position!!)
  }

  override fun sendFrameData(frameInfo: Community.FrameInfo?) {
    // An empty frame URL is rejected the same way as a null one.
    if (frameInfo == null || frameInfo.frameUrl == null || frameInfo.frameUrl!!.isEmpty()) {
      Log.e(TAG, "argument is null")
      return
    }
    // The service receives the JSON text {"type":"iframe","url":...} as a single string.
    val data = JSONObject()
    data.put("type", "iframe")
    data.put("url", frameInfo.frameUrl)

    connectionService.sendData(data.toString())
  }

  override fun sendPairKey(arg: Community.PairKeyRequest?) {
    if (arg != null) {
      Log.e(TAG, "send argument key")
      val key = arg.key
      connectionService.sendPairKey(key)
      return
    }
    Log.e(TAG, "argument is null")
  }

  override fun sendText(request: Community.SendTextRequest?) {
    if (request == null) {
      Log.e(TAG, "argument is null")
      return
    }
    val text = request.text
    connectionService.sendText(text)
  }

  /**
   * The volume is converted to Float before it reaches the service, and a missing volume is only
   * logged.
   */
  override fun setVolume(command: Community.VolumeRequest?) {
    if (command == null || command.volume == null) {
      Log.e(TAG, "argument is null")
      return
    }
    connectionService.setVolume(command.volume!!.toFloat())
  }

  override fun stopDiscover() {
    connectionService.stopDiscover()
  }

  fun stopBroadcast() {
    connectionService.stopBroadcast()
  }

  companion object {
    /**
     * Tag for most logs here; the stream callbacks log under "PluginHandler" instead.
     */
    private const val TAG = "FluttvPlugin"
  }
}
