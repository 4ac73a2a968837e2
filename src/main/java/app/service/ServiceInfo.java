/*
 * Describes a remote service by id, version, name, type, a support map and a URI, and builds such
 * descriptions from HTTP responses. fetch and fetchInfo send a GET through HttpClient, and the
 * parsed response map is turned into an instance by fromMap and passed to the caller's callback
 * through ResultHelper.wrap. Instances are the starting point for ServiceRequest and PathRequest
 * objects. Identity rests on the id alone, so two instances that differ in every other field are
 * still equal and share a hash code.
 */
package app.service;

import android.content.Context;
import android.net.Uri;

import app.service.net.HttpClient;
import app.service.net.HttpClient.ResponseParser;
import app.service.net.JsonUtils;

import java.util.Map;

import lombok.NonNull;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ServiceInfo {

  private enum SupportState {
    Unknown,
    NotSupported,
    Supported
  }

  private final String id;
  private final String version;
  private final String name;
  private final String type;
  private final Map<String, Object> supportMap;
  private final Uri uri;

  // Starts as Unknown and no code in this class changes it; toString prints it under the label
  // isSecureModeSupported.
  private SupportState state = SupportState.Unknown;

  private ServiceInfo(
      String id,
      String version,
      String name,
      String type,
      Map<String, Object> supportMap,
      Uri uri,
      Boolean standbyService) {
    this.id = id;
    this.version = version;
    this.name = name;
    this.type = type;
    this.supportMap = supportMap;
    this.uri = uri;
    this.standbyService = standbyService;
  }

  protected boolean canEqual(Object o) {
    return o instanceof ServiceInfo;
  }

  // Set once in the constructor; fromMap always passes false.
  final Boolean standbyService;

  @NonNull
  private static ServiceInfo fromMap(Map<String, Object> map) {
    String id = (String) map.get("id");
    String version = (String) map.get("version");
    String name = (String) map.get("name");
    String type = (String) map.get("type");
    // The isSupport entry arrives as a JSON string and is parsed into its own map here.
    Map<String, Object> supportMap = JsonUtils.parseMap((String) map.get("isSupport"));
    String uriText = (String) map.get("uri");
    // A missing uri entry leaves the field null instead of passing null to Uri.parse.
    Uri uri = uriText == null ? null : Uri.parse(uriText);
    return new ServiceInfo(id, version, name, type, supportMap, uri, false);
  }

  public static void fetchInfo(Uri uri, int timeout, ResultCallback<ServiceInfo> cb) {
    HttpClient.request(
        uri,
        "GET",
        timeout,
        ResultHelper.wrap(
            new ResponseParser<ServiceInfo>() {
              @Override
              public ServiceInfo parse(Map<String, Object> respMap) {
                return fromMap(respMap);
              }
            },
            cb));
  }

  public static void fetch(Uri serviceUri, ResultCallback<ServiceInfo> callback) {
    // Uses a fixed timeout of 30000, in whatever unit HttpClient.request takes.
    fetchInfo(serviceUri, 30000, callback);
  }

  public static ServiceManagerFactory getManager(Context context) {
    return ServiceManagerFactory.get(context);
  }

  @NonNull
  public ServiceRequest newRequest(@NonNull Uri baseUri, @NonNull String recvAddress) {
    return ServiceRequest.create(this, baseUri, recvAddress, null);
  }

  @NonNull
  public ServiceRequest newRequestFromString(
      @NonNull String baseUri, @NonNull String recvAddress) {
    return ServiceRequest.create(this, Uri.parse(baseUri), recvAddress, null);
  }

  @NonNull
  public PathRequest openPath(String path) {
    // The id, not the uri field, is parsed as the base URI of the path request.
    return new PathRequest(this, Uri.parse(this.id), path);
  }

  // Two services are equal when their ids are equal.
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ServiceInfo)) {
      return false;
    }
    ServiceInfo other = (ServiceInfo) o;
    // canEqual lets a subclass that overrides it refuse equality with a plain ServiceInfo, which
    // keeps equals symmetric.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisId = getId();
    String otherId = other.getId();
    if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    String thisId = getId();
    // Hashes only the id, matching equals; a null id contributes 43, giving 59 + 43 = 102.
    return 59 + (thisId == null ? 43 : thisId.hashCode());
  }

  public String getId() {
    return this.id;
  }

  public SupportState getState() {
    return this.state;
  }

  public Boolean getStandbyService() {
    return this.standbyService;
  }

  public Map<String, Object> getSupportMap() {
    return this.supportMap;
  }

  public String getName() {
    return this.name;
  }

  public String getType() {
    return this.type;
  }

  public Uri getUri() {
    return this.uri;
  }

  public String getVersion() {
    return this.version;
  }

  @Override
  public String toString() {
    return "Service(isSecureModeSupported=" + getState() + ", id=" + getId() + ", version="
        + getVersion() + ", name=" + getName() + ", type=" + getType() + ", isSupport="
        + getSupportMap() + ", uri=" + getUri() + ", isStandbyService=" + getStandbyService()
        + ")";
  }
}
