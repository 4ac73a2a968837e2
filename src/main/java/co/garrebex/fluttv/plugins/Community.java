// The Pigeon channel between the fluttv plug-in and its Dart side, in Pigeon's Java form: the data
// classes that cross it, their codec, the host API that Dart calls (PlatformApi) and the API that
// the plug-in calls on Dart (Api). Every message is a list: a call holds its argument, an answer
// holds the result, or the error's code, message and details.
package co.garrebex.fluttv.plugins;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The unchecked casts below turn decoded values into ArrayList<Object> or Map<Object, Object>. At
 * run time only the outer class is checked, so a list with the wrong element types fails later, at
 * the element cast in the matching fromList.
 */
@SuppressWarnings("unchecked")
public class Community {
  /** Generated class from Pigeon that represents data sent in messages. */
  public static class ApiResult {
    /**
     * Boxed, so a null sent from Dart stays null through fromList and toList; nothing here turns
     * it into false.
     */
    private Boolean isSuccess;

    public Boolean getIsSuccess() {
      return isSuccess;
    }

    public void setIsSuccess(Boolean setterArg) {
      this.isSuccess = setterArg;
    }

    /**
     * The list position is the wire contract: slot 0 holds isSuccess, and the Dart side must read
     * and write the same order.
     */
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(isSuccess);
      return toListResult;
    }

    /**
     * Reads only slot 0, so extra slots are ignored. An empty list throws
     * IndexOutOfBoundsException, and a non-Boolean in slot 0 throws ClassCastException.
     */
    static ApiResult fromList(ArrayList<Object> list) {
      ApiResult pigeonResult = new ApiResult();
      Object isSuccess = list.get(0);
      pigeonResult.setIsSuccess((Boolean) isSuccess);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class Command {
    /**
     * Carried unchanged as text; keyHold, keyRelease and postCommand all take this type as their
     * argument.
     */
    private String command;

    public String getCommand() {
      return command;
    }

    public void setCommand(String setterArg) {
      this.command = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(command);
      return toListResult;
    }

    /**
     * Same one-slot layout as ApiResult, but slot 0 must be a String or null.
     */
    static Command fromList(ArrayList<Object> list) {
      Command pigeonResult = new Command();
      Object command = list.get(0);
      pigeonResult.setCommand((String) command);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class ConnectionError {
    /**
     * category and cause are free text here; no check limits them to a set of values.
     */
    private String category;

    public String getCategory() {
      return category;
    }

    public void setCategory(String setterArg) {
      this.category = setterArg;
    }

    private String cause;

    public String getCause() {
      return cause;
    }

    public void setCause(String setterArg) {
      this.cause = setterArg;
    }

    private Device device;

    public Device getDevice() {
      return device;
    }

    public void setDevice(Device setterArg) {
      this.device = setterArg;
    }

    private String serviceType;

    public String getServiceType() {
      return serviceType;
    }

    public void setServiceType(String setterArg) {
      this.serviceType = setterArg;
    }

    /**
     * Four slots in the order category, cause, device, serviceType; the Dart side reads them by
     * position.
     */
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(category);
      toListResult.add(cause);
      // The device goes in as its own eleven-slot list, not as a tagged Device, so the codec
      // writes it as a plain list and fromList has to rebuild it. A null device stays null.
      toListResult.add((device == null) ? null : device.toList());
      toListResult.add(serviceType);
      return toListResult;
    }

    static ConnectionError fromList(ArrayList<Object> list) {
      ConnectionError pigeonResult = new ConnectionError();
      Object category = list.get(0);
      pigeonResult.setCategory((String) category);
      Object cause = list.get(1);
      pigeonResult.setCause((String) cause);
      Object device = list.get(2);
      // Mirrors toList: slot 2 holds a nested plain list rather than a codec-decoded Device, so
      // Device.fromList rebuilds it. Anything other than an ArrayList or null there throws
      // ClassCastException.
      pigeonResult.setDevice((device == null) ? null : Device.fromList((ArrayList<Object>) device));
      Object serviceType = list.get(3);
      pigeonResult.setServiceType((String) serviceType);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class Device {
    /**
     * Every Device field is a boxed value that may be null; nothing here fills in defaults.
     */
    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private String friendlyName;

    public String getFriendlyName() {
      return friendlyName;
    }

    public void setFriendlyName(String setterArg) {
      this.friendlyName = setterArg;
    }

    private String type;

    public String getType() {
      return type;
    }

    public void setType(String setterArg) {
      this.type = setterArg;
    }

    private String ipAddress;

    public String getIpAddress() {
      return ipAddress;
    }

    public void setIpAddress(String setterArg) {
      this.ipAddress = setterArg;
    }

    /**
     * The port travels as text, so "8080" arrives as a String; an integer sent in this slot makes
     * fromList throw ClassCastException.
     */
    private String port;

    public String getPort() {
      return port;
    }

    public void setPort(String setterArg) {
      this.port = setterArg;
    }

    private String manufacturer;

    public String getManufacturer() {
      return manufacturer;
    }

    public void setManufacturer(String setterArg) {
      this.manufacturer = setterArg;
    }

    private String service;

    public String getService() {
      return service;
    }

    public void setService(String setterArg) {
      this.service = setterArg;
    }

    private String modelName;

    public String getModelName() {
      return modelName;
    }

    public void setModelName(String setterArg) {
      this.modelName = setterArg;
    }

    private String modelNumber;

    public String getModelNumber() {
      return modelNumber;
    }

    public void setModelNumber(String setterArg) {
      this.modelNumber = setterArg;
    }

    /**
     * isConnected is the only non-String field of Device and sits in slot 9.
     */
    private Boolean isConnected;

    public Boolean getIsConnected() {
      return isConnected;
    }

    public void setIsConnected(Boolean setterArg) {
      this.isConnected = setterArg;
    }

    private String marshalled;

    public String getMarshalled() {
      return marshalled;
    }

    public void setMarshalled(String setterArg) {
      this.marshalled = setterArg;
    }

    /**
     * Eleven slots, indexes 0 to 10, in declaration order. Adding a field means changing this
     * list, fromList and the Dart side together; otherwise every later slot shifts.
     */
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(11);
      toListResult.add(id);
      toListResult.add(friendlyName);
      toListResult.add(type);
      toListResult.add(ipAddress);
      toListResult.add(port);
      toListResult.add(manufacturer);
      toListResult.add(service);
      toListResult.add(modelName);
      toListResult.add(modelNumber);
      toListResult.add(isConnected);
      toListResult.add(marshalled);
      return toListResult;
    }

    /**
     * Reads slots 0 to 10 by position, so a list shorter than eleven throws
     * IndexOutOfBoundsException. Each element must be a String or null, except slot 9, which must
     * be a Boolean or null.
     */
    static Device fromList(ArrayList<Object> list) {
      Device pigeonResult = new Device();
      Object id = list.get(0);
      pigeonResult.setId((String) id);
      Object friendlyName = list.get(1);
      pigeonResult.setFriendlyName((String) friendlyName);
      Object type = list.get(2);
      pigeonResult.setType((String) type);
      Object ipAddress = list.get(3);
      pigeonResult.setIpAddress((String) ipAddress);
      Object port = list.get(4);
      pigeonResult.setPort((String) port);
      Object manufacturer = list.get(5);
      pigeonResult.setManufacturer((String) manufacturer);
      Object service = list.get(6);
      pigeonResult.setService((String) service);
      Object modelName = list.get(7);
      pigeonResult.setModelName((String) modelName);
      Object modelNumber = list.get(8);
      pigeonResult.setModelNumber((String) modelNumber);
      Object isConnected = list.get(9);
      pigeonResult.setIsConnected((Boolean) isConnected);
      Object marshalled = list.get(10);
      pigeonResult.setMarshalled((String) marshalled);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceFilter {
    private String type;

    public String getType() {
      return type;
    }

    public void setType(String setterArg) {
      this.type = setterArg;
    }

    /**
     * Holds whatever map the standard codec decoded, with key and value types unchecked;
     * setServices stores the reference as given, without a copy.
     */
    private Map<Object, Object> services;

    public Map<Object, Object> getServices() {
      return services;
    }

    public void setServices(Map<Object, Object> setterArg) {
      this.services = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(type);
      // The map is written as it is, so its keys and values must all be types the standard codec
      // can write.
      toListResult.add(services);
      return toListResult;
    }

    static DeviceFilter fromList(ArrayList<Object> list) {
      DeviceFilter pigeonResult = new DeviceFilter();
      Object type = list.get(0);
      pigeonResult.setType((String) type);
      Object services = list.get(1);
      // Unchecked cast: a non-Map in slot 1 throws ClassCastException here, but wrong key or value
      // types pass unnoticed until they are read.
      pigeonResult.setServices((Map<Object, Object>) services);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class FrameInfo {
    private String frameUrl;

    public String getFrameUrl() {
      return frameUrl;
    }

    public void setFrameUrl(String setterArg) {
      this.frameUrl = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(frameUrl);
      return toListResult;
    }

    /**
     * One slot, which must hold a String or null.
     */
    static FrameInfo fromList(ArrayList<Object> list) {
      FrameInfo pigeonResult = new FrameInfo();
      Object frameUrl = list.get(0);
      pigeonResult.setFrameUrl((String) frameUrl);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class MediaResult {
    /**
     * A boxed Boolean that may arrive as null.
     */
    private Boolean isCompleted;

    public Boolean getIsCompleted() {
      return isCompleted;
    }

    public void setIsCompleted(Boolean setterArg) {
      this.isCompleted = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(isCompleted);
      return toListResult;
    }

    static MediaResult fromList(ArrayList<Object> list) {
      MediaResult pigeonResult = new MediaResult();
      Object isCompleted = list.get(0);
      pigeonResult.setIsCompleted((Boolean) isCompleted);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class OpenAppRequest {
    private String content;

    public String getContent() {
      return content;
    }

    public void setContent(String setterArg) {
      this.content = setterArg;
    }

    /**
     * Boxed, so an absent start time stays null instead of becoming 0.0.
     */
    private Double startTime;

    public Double getStartTime() {
      return startTime;
    }

    public void setStartTime(Double setterArg) {
      this.startTime = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(content);
      toListResult.add(startTime);
      return toListResult;
    }

    static OpenAppRequest fromList(ArrayList<Object> list) {
      OpenAppRequest pigeonResult = new OpenAppRequest();
      Object content = list.get(0);
      pigeonResult.setContent((String) content);
      Object startTime = list.get(1);
      // Casting through Number accepts any numeric type the codec decoded. An Integer 12 becomes
      // 12.0, a Double 12.5 stays 12.5, and null is checked first so doubleValue is never called
      // on it.
      pigeonResult.setStartTime((startTime == null) ? null : ((Number) startTime).doubleValue());
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class PairKeyRequest {
    private String key;

    public String getKey() {
      return key;
    }

    public void setKey(String setterArg) {
      this.key = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(key);
      return toListResult;
    }

    /**
     * Slot 0 must be a String or null; any other type throws ClassCastException.
     */
    static PairKeyRequest fromList(ArrayList<Object> list) {
      PairKeyRequest pigeonResult = new PairKeyRequest();
      Object key = list.get(0);
      pigeonResult.setKey((String) key);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class PlayMediaRequest {
    private String url;

    public String getUrl() {
      return url;
    }

    public void setUrl(String setterArg) {
      this.url = setterArg;
    }

    private String mimeType;

    public String getMimeType() {
      return mimeType;
    }

    public void setMimeType(String setterArg) {
      this.mimeType = setterArg;
    }

    private String title;

    public String getTitle() {
      return title;
    }

    public void setTitle(String setterArg) {
      this.title = setterArg;
    }

    private String description;

    public String getDescription() {
      return description;
    }

    public void setDescription(String setterArg) {
      this.description = setterArg;
    }

    private String icon;

    public String getIcon() {
      return icon;
    }

    public void setIcon(String setterArg) {
      this.icon = setterArg;
    }

    private Boolean loop;

    public Boolean getLoop() {
      return loop;
    }

    public void setLoop(Boolean setterArg) {
      this.loop = setterArg;
    }

    private Boolean inPlaylist;

    public Boolean getInPlaylist() {
      return inPlaylist;
    }

    public void setInPlaylist(Boolean setterArg) {
      this.inPlaylist = setterArg;
    }

    /**
     * Seven slots in the order url, mimeType, title, description, icon, loop, inPlaylist; the two
     * Booleans may be null.
     */
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(7);
      toListResult.add(url);
      toListResult.add(mimeType);
      toListResult.add(title);
      toListResult.add(description);
      toListResult.add(icon);
      toListResult.add(loop);
      toListResult.add(inPlaylist);
      return toListResult;
    }

    /**
     * Each slot is cast directly, so a wrong type in any of the seven throws ClassCastException
     * and the whole message fails.
     */
    static PlayMediaRequest fromList(ArrayList<Object> list) {
      PlayMediaRequest pigeonResult = new PlayMediaRequest();
      Object url = list.get(0);
      pigeonResult.setUrl((String) url);
      Object mimeType = list.get(1);
      pigeonResult.setMimeType((String) mimeType);
      Object title = list.get(2);
      pigeonResult.setTitle((String) title);
      Object description = list.get(3);
      pigeonResult.setDescription((String) description);
      Object icon = list.get(4);
      pigeonResult.setIcon((String) icon);
      Object loop = list.get(5);
      pigeonResult.setLoop((Boolean) loop);
      Object inPlaylist = list.get(6);
      pigeonResult.setInPlaylist((Boolean) inPlaylist);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class SeekingInfo {
    /**
     * Both values are boxed Longs and stay null when their slot holds null.
     */
    private Long totalMilliSeconds;

    public Long getTotalMilliSeconds() {
      return totalMilliSeconds;
    }

    public void setTotalMilliSeconds(Long setterArg) {
      this.totalMilliSeconds = setterArg;
    }

    private Long position;

    public Long getPosition() {
      return position;
    }

    public void setPosition(Long setterArg) {
      this.position = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(totalMilliSeconds);
      toListResult.add(position);
      return toListResult;
    }

    static SeekingInfo fromList(ArrayList<Object> list) {
      SeekingInfo pigeonResult = new SeekingInfo();
      Object totalMilliSeconds = list.get(0);
      // StandardMessageCodec decodes an integer that fits in 32 bits as Integer and a larger one
      // as Long, so a plain (Long) cast would fail on small values. With Number.longValue, a
      // position of 90000 that arrives as Integer becomes 90000L, and 5000000000 that arrives as
      // Long passes through unchanged.
      pigeonResult.setTotalMilliSeconds((totalMilliSeconds == null) ? null : ((Number) totalMilliSeconds).longValue());
      Object position = list.get(1);
      pigeonResult.setPosition((position == null) ? null : ((Number) position).longValue());
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class SendTextRequest {
    private String text;

    public String getText() {
      return text;
    }

    public void setText(String setterArg) {
      this.text = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(text);
      return toListResult;
    }

    /**
     * Slot 0 must be a String or null.
     */
    static SendTextRequest fromList(ArrayList<Object> list) {
      SendTextRequest pigeonResult = new SendTextRequest();
      Object text = list.get(0);
      pigeonResult.setText((String) text);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class StateInfo {
    /**
     * isPlaying and isFinish are independent boxed flags; nothing here stops both being true or
     * both being null.
     */
    private Boolean isPlaying;

    public Boolean getIsPlaying() {
      return isPlaying;
    }

    public void setIsPlaying(Boolean setterArg) {
      this.isPlaying = setterArg;
    }

    private Boolean isFinish;

    public Boolean getIsFinish() {
      return isFinish;
    }

    public void setIsFinish(Boolean setterArg) {
      this.isFinish = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(isPlaying);
      toListResult.add(isFinish);
      return toListResult;
    }

    static StateInfo fromList(ArrayList<Object> list) {
      StateInfo pigeonResult = new StateInfo();
      Object isPlaying = list.get(0);
      pigeonResult.setIsPlaying((Boolean) isPlaying);
      Object isFinish = list.get(1);
      pigeonResult.setIsFinish((Boolean) isFinish);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class TVApp {
    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private String name;

    public String getName() {
      return name;
    }

    public void setName(String setterArg) {
      this.name = setterArg;
    }

    private String iconURL;

    public String getIconURL() {
      return iconURL;
    }

    public void setIconURL(String setterArg) {
      this.iconURL = setterArg;
    }

    /**
     * Three slots in the order id, name, iconURL.
     */
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(id);
      toListResult.add(name);
      toListResult.add(iconURL);
      return toListResult;
    }

    static TVApp fromList(ArrayList<Object> list) {
      TVApp pigeonResult = new TVApp();
      Object id = list.get(0);
      pigeonResult.setId((String) id);
      Object name = list.get(1);
      pigeonResult.setName((String) name);
      Object iconURL = list.get(2);
      pigeonResult.setIconURL((String) iconURL);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class VolumeInfo {
    /**
     * VolumeInfo and VolumeRequest have the same one-slot layout but different codec tags, 142 and
     * 143, so the two are told apart by tag, not by shape.
     */
    private Double volume;

    public Double getVolume() {
      return volume;
    }

    public void setVolume(Double setterArg) {
      this.volume = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(volume);
      return toListResult;
    }

    static VolumeInfo fromList(ArrayList<Object> list) {
      VolumeInfo pigeonResult = new VolumeInfo();
      Object volume = list.get(0);
      // Number.doubleValue also accepts an Integer, so a volume decoded as 1 becomes 1.0; null
      // stays null.
      pigeonResult.setVolume((volume == null) ? null : ((Number) volume).doubleValue());
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class VolumeRequest {
    private Double volume;

    public Double getVolume() {
      return volume;
    }

    public void setVolume(Double setterArg) {
      this.volume = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(volume);
      return toListResult;
    }

    static VolumeRequest fromList(ArrayList<Object> list) {
      VolumeRequest pigeonResult = new VolumeRequest();
      Object volume = list.get(0);
      // Same conversion as VolumeInfo: null stays null and any Number becomes a Double.
      pigeonResult.setVolume((volume == null) ? null : ((Number) volume).doubleValue());
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class WebAppState {
    /**
     * Two boxed flags, launched in slot 0 and hasError in slot 1.
     */
    private Boolean launched;

    public Boolean getLaunched() {
      return launched;
    }

    public void setLaunched(Boolean setterArg) {
      this.launched = setterArg;
    }

    private Boolean hasError;

    public Boolean getHasError() {
      return hasError;
    }

    public void setHasError(Boolean setterArg) {
      this.hasError = setterArg;
    }

    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(launched);
      toListResult.add(hasError);
      return toListResult;
    }

    static WebAppState fromList(ArrayList<Object> list) {
      WebAppState pigeonResult = new WebAppState();
      Object launched = list.get(0);
      pigeonResult.setLaunched((Boolean) launched);
      Object hasError = list.get(1);
      pigeonResult.setHasError((Boolean) hasError);
      return pigeonResult;
    }
  }

  /**
   * PlatformApi and Api both return INSTANCE, so this one codec serves both directions and each
   * class keeps the same tag whichever side sends it.
   */
  private static class CommunityCodec extends StandardMessageCodec {
    /**
     * Holds no state and the private constructor is called only here, so this one instance serves
     * every channel.
     */
    public static final CommunityCodec INSTANCE = new CommunityCodec();

    private CommunityCodec() {
    }

    /**
     * StandardMessageCodec calls this for each type byte it reads. The switch handles the custom
     * tags and passes every other byte to the standard decoding.
     */
    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      // The writer puts 128 on the wire as the byte 0x80, which Java reads back as the signed byte
      // -128. That equals (byte) 128, which is why every case label has the cast.
      switch (type) {
        case (byte) 128:
          // readValue reads the next complete value, which is the list written after the tag, and
          // fromList builds the class from it.
          return ApiResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return Command.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return ConnectionError.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return Device.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return DeviceFilter.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return FrameInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 134:
          return MediaResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 135:
          return OpenAppRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 136:
          return PairKeyRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 137:
          return PlayMediaRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 138:
          return SeekingInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 139:
          return SendTextRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 140:
          return StateInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 141:
          return TVApp.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 142:
          return VolumeInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 143:
          return VolumeRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 144:
          return WebAppState.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Type bytes not listed above fall back to the standard types, such as strings, numbers,
          // lists and maps.
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Writes each custom class as one tag byte followed by the list from its toList; everything
     * else goes to the standard encoding.
     */
    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof ApiResult) {
        stream.write(128);
        // This call reaches super.writeValue for the ArrayList, which writes each element through
        // this override again, so a custom class inside the list would get its own tag. A
        // ConnectionError's device is already a plain list at that point, so it gets none.
        writeValue(stream, ((ApiResult) value).toList());
      } else if (value instanceof Command) {
        stream.write(129);
        writeValue(stream, ((Command) value).toList());
      } else if (value instanceof ConnectionError) {
        stream.write(130);
        writeValue(stream, ((ConnectionError) value).toList());
      } else if (value instanceof Device) {
        stream.write(131);
        writeValue(stream, ((Device) value).toList());
      } else if (value instanceof DeviceFilter) {
        stream.write(132);
        writeValue(stream, ((DeviceFilter) value).toList());
      } else if (value instanceof FrameInfo) {
        stream.write(133);
        writeValue(stream, ((FrameInfo) value).toList());
      } else if (value instanceof MediaResult) {
        stream.write(134);
        writeValue(stream, ((MediaResult) value).toList());
      } else if (value instanceof OpenAppRequest) {
        stream.write(135);
        writeValue(stream, ((OpenAppRequest) value).toList());
      } else if (value instanceof PairKeyRequest) {
        stream.write(136);
        writeValue(stream, ((PairKeyRequest) value).toList());
      } else if (value instanceof PlayMediaRequest) {
        stream.write(137);
        writeValue(stream, ((PlayMediaRequest) value).toList());
      } else if (value instanceof SeekingInfo) {
        stream.write(138);
        writeValue(stream, ((SeekingInfo) value).toList());
      } else if (value instanceof SendTextRequest) {
        stream.write(139);
        writeValue(stream, ((SendTextRequest) value).toList());
      } else if (value instanceof StateInfo) {
        stream.write(140);
        writeValue(stream, ((StateInfo) value).toList());
      } else if (value instanceof TVApp) {
        stream.write(141);
        writeValue(stream, ((TVApp) value).toList());
      } else if (value instanceof VolumeInfo) {
        stream.write(142);
        writeValue(stream, ((VolumeInfo) value).toList());
      } else if (value instanceof VolumeRequest) {
        stream.write(143);
        writeValue(stream, ((VolumeRequest) value).toList());
      } else if (value instanceof WebAppState) {
        stream.write(144);
        writeValue(stream, ((WebAppState) value).toList());
      } else {
        // Values that are none of the seventeen classes, including null and the lists written
        // above, use the standard encoding; the standard codec throws on a type it cannot write.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Builds the three-slot error reply that handle sends in place of a result: slot 0 is
   * exception.toString(), slot 1 is the simple class name, and slot 2 holds the cause and the
   * stack trace.
   */
  private static ArrayList<Object> wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    // For example, an IllegalStateException with message "busy" and no cause gives
    // "java.lang.IllegalStateException: busy", then "IllegalStateException", then "Cause: null,
    // Stacktrace: " followed by the trace text. String concatenation prints a null cause as the
    // word null.
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + android.util.Log.getStackTraceString(exception));
    return errorList;
  }

  /** What the plug-in does for each call of the Dart side: the handler of the call. */
  private interface Call {
    /**
     * Receives the first element of the message list, or null if the list is null or empty, and
     * returns the value for the reply; setup wraps each void method of PlatformApi so that it
     * returns null.
     */
    Object invoke(Object arg);
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface PlatformApi {

    void closeMedia();

    /**
     * The only method here whose result goes back to Dart; every other handler replies with a
     * single null.
     */
    ApiResult connect(Device arg);

    /**
     * connectBroadcast, openBrowser, openHulu, openNetflix and openYoutube all take an
     * OpenAppRequest, which holds content and a start time that may be null.
     */
    void connectBroadcast(OpenAppRequest arg);

    void disconnect(Device arg);

    void discover(DeviceFilter arg);

    void keyHold(Command arg);

    void keyRelease(Command arg);

    void listApp();

    void openApp(TVApp arg);

    void openBrowser(OpenAppRequest arg);

    void openHulu(OpenAppRequest arg);

    void openNetflix(OpenAppRequest arg);

    void openYoutube(OpenAppRequest arg);

    void playMedia(PlayMediaRequest arg);

    void postCommand(Command arg);

    void seek(SeekingInfo arg);

    void sendFrameData(FrameInfo arg);

    void sendPairKey(PairKeyRequest arg);

    void sendText(SendTextRequest arg);

    void setVolume(VolumeRequest arg);

    void stopDiscover();

    /** The codec used by PlatformApi. */
    static MessageCodec<Object> getCodec() {
      // Same instance as Api.getCodec, so both directions agree on the tags.
      return CommunityCodec.INSTANCE;
    }

    /** Sets up an instance of `PlatformApi` to handle messages through the `binaryMessenger`. */
    static void setup(BinaryMessenger binaryMessenger, PlatformApi api) {
      // Registers one channel per method, named "dev.flutter.pigeon.PlatformApi." plus the method
      // name. With a null api, each of the 21 calls passes a null handler, which removes the
      // handlers for these names. Calling setup again with another api replaces the earlier
      // handlers, since a messenger keeps one handler per channel name.
      handle(binaryMessenger, "closeMedia", api == null ? null : arg -> {
            api.closeMedia();
            return null;
          });
      // The cast to Device runs inside the handler, so a wrong argument type throws
      // ClassCastException there, and handle answers it as an error.
      handle(binaryMessenger, "connect", api == null ? null : arg -> api.connect((Device) arg));
      handle(binaryMessenger, "connectBroadcast", api == null ? null : arg -> {
            api.connectBroadcast((OpenAppRequest) arg);
            return null;
          });
      handle(binaryMessenger, "disconnect", api == null ? null : arg -> {
            api.disconnect((Device) arg);
            return null;
          });
      handle(binaryMessenger, "discover", api == null ? null : arg -> {
            api.discover((DeviceFilter) arg);
            return null;
          });
      handle(binaryMessenger, "keyHold", api == null ? null : arg -> {
            api.keyHold((Command) arg);
            return null;
          });
      handle(binaryMessenger, "keyRelease", api == null ? null : arg -> {
            api.keyRelease((Command) arg);
            return null;
          });
      // The argument is ignored, so a message with or without a first element behaves the same.
      handle(binaryMessenger, "listApp", api == null ? null : arg -> {
            api.listApp();
            return null;
          });
      handle(binaryMessenger, "openApp", api == null ? null : arg -> {
            api.openApp((TVApp) arg);
            return null;
          });
      handle(binaryMessenger, "openBrowser", api == null ? null : arg -> {
            api.openBrowser((OpenAppRequest) arg);
            return null;
          });
      handle(binaryMessenger, "openHulu", api == null ? null : arg -> {
            api.openHulu((OpenAppRequest) arg);
            return null;
          });
      handle(binaryMessenger, "openNetflix", api == null ? null : arg -> {
            api.openNetflix((OpenAppRequest) arg);
            return null;
          });
      handle(binaryMessenger, "openYoutube", api == null ? null : arg -> {
            api.openYoutube((OpenAppRequest) arg);
            return null;
          });
      handle(binaryMessenger, "playMedia", api == null ? null : arg -> {
            api.playMedia((PlayMediaRequest) arg);
            return null;
          });
      handle(binaryMessenger, "postCommand", api == null ? null : arg -> {
            api.postCommand((Command) arg);
            return null;
          });
      handle(binaryMessenger, "seek", api == null ? null : arg -> {
            api.seek((SeekingInfo) arg);
            return null;
          });
      handle(binaryMessenger, "sendFrameData", api == null ? null : arg -> {
            api.sendFrameData((FrameInfo) arg);
            return null;
          });
      handle(binaryMessenger, "sendPairKey", api == null ? null : arg -> {
            api.sendPairKey((PairKeyRequest) arg);
            return null;
          });
      handle(binaryMessenger, "sendText", api == null ? null : arg -> {
            api.sendText((SendTextRequest) arg);
            return null;
          });
      handle(binaryMessenger, "setVolume", api == null ? null : arg -> {
            api.setVolume((VolumeRequest) arg);
            return null;
          });
      handle(binaryMessenger, "stopDiscover", api == null ? null : arg -> {
            api.stopDiscover();
            return null;
          });
    }

    /** Answers the calls of one channel with the handler's result, or with the error it throws. */
    static void handle(BinaryMessenger binaryMessenger, String method, Call call) {
      // The channel name must match the Dart side letter for letter. The channel object is not
      // kept, because the handler stays registered on the messenger under that name.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.PlatformApi." + method, getCodec());
      // A null call unregisters the name, so this class handles no later messages on it.
      if (call == null) {
        channel.setMessageHandler(null);
        return;
      }
      channel.setMessageHandler(
          (message, reply) -> {
            // Flow for one message: for connect with a Device, args is [device], invoke returns an
            // ApiResult and the reply is [apiResult]. For a void method the reply is [null].
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              // A message that is not a list throws ClassCastException here, and the catch below
              // turns it into an error reply.
              ArrayList<Object> args = (ArrayList<Object>) message;
              // Only the first element is passed on: null or empty input gives the handler a null
              // argument, and extra elements are ignored.
              wrapped.add(0, call.invoke(args == null || args.isEmpty() ? null : args.get(0)));
            } catch (Throwable exception) {
              // Catching Throwable puts errors as well as exceptions into the three-slot error
              // list, so the Dart side gets a reply even when the handler fails.
              wrapped = wrapError(exception);
            }
            // Sent once per message, right after the handler returns; for the void methods, that
            // is as soon as the Java call returns.
            reply.reply(wrapped);
          });
    }
  }

  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class Api {
    /**
     * The messenger all notifications go out on; each send builds a fresh channel on it.
     */
    private final BinaryMessenger binaryMessenger;

    public Api(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Public interface for sending reply. */
    public interface Reply<T> {
      /**
       * Called once the Dart side answers a send; in this class it always receives null.
       */
      void reply(T reply);
    }

    /** The codec used by Api. */
    static MessageCodec<Object> getCodec() {
      // The same CommunityCodec as PlatformApi, so the argument classes travel with their tags.
      return CommunityCodec.INSTANCE;
    }

    /**
     * Each notify method sends its argument on the channel "dev.flutter.pigeon.Api." plus its own
     * name; the Dart side must listen under exactly these names.
     */
    public void notifyAppFound(TVApp arg, Reply<Void> callback) {
      send("notifyAppFound", arg, callback);
    }

    public void notifyConnectionError(ConnectionError arg, Reply<Void> callback) {
      send("notifyConnectionError", arg, callback);
    }

    /**
     * ApiResult is the argument of both notifyConnectionFailed and notifyPairRequire, so only the
     * channel name tells the two apart.
     */
    public void notifyConnectionFailed(ApiResult arg, Reply<Void> callback) {
      send("notifyConnectionFailed", arg, callback);
    }

    public void notifyDeviceConnected(Device arg, Reply<Void> callback) {
      send("notifyDeviceConnected", arg, callback);
    }

    public void notifyDeviceDisconnected(Device arg, Reply<Void> callback) {
      send("notifyDeviceDisconnected", arg, callback);
    }

    public void notifyDeviceFound(Device arg, Reply<Void> callback) {
      send("notifyDeviceFound", arg, callback);
    }

    public void notifyMediaLoading(MediaResult arg, Reply<Void> callback) {
      send("notifyMediaLoading", arg, callback);
    }

    public void notifyMediaPlayState(StateInfo arg, Reply<Void> callback) {
      send("notifyMediaPlayState", arg, callback);
    }

    public void notifyMediaSeeking(SeekingInfo arg, Reply<Void> callback) {
      send("notifyMediaSeeking", arg, callback);
    }

    public void notifyPairRequire(ApiResult arg, Reply<Void> callback) {
      send("notifyPairRequire", arg, callback);
    }

    public void notifyVolumeState(VolumeInfo arg, Reply<Void> callback) {
      send("notifyVolumeState", arg, callback);
    }

    public void notifyWebAppState(WebAppState arg, Reply<Void> callback) {
      send("notifyWebAppState", arg, callback);
    }

    /**
     * Wraps the argument in a one-element list, the same shape that handle expects for incoming
     * calls, and returns without waiting; callback runs later, when the reply arrives.
     */
    private void send(String method, Object arg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.Api." + method, getCodec());
      // Whatever the Dart side answers, the callback gets null. A null arg is still sent, as the
      // list [null].
      channel.send(new ArrayList<Object>(Collections.singletonList(arg)), channelReply -> callback.reply(null));
    }
  }
}
