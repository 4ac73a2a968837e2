package app.service;

import android.net.Uri;

/**
 * A request for one path under a service's base.
 */
public class PathRequest {

  private final ServiceInfo service;
  private final Uri uri;

  PathRequest(ServiceInfo service, Uri base, String path) {
    this.service = service;
    this.uri = base.buildUpon().appendEncodedPath(path).build();
  }

  public ServiceInfo getService() {
    return service;
  }

  /** The base with the path appended. */
  public Uri getUri() {
    return uri;
  }
}
