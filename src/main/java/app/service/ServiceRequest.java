/*
 * Holds the four values of a request to a service, all fixed at creation: the service, the base
 * uri it is sent to, the address that answers go to, and a payload. Only code in this package can
 * make one, through create, since the constructor is private and create is package-private.
 */
package app.service;

import android.net.Uri;

/**
 * A request to a service: sent to the base uri, answered to the receive address.
 */
public class ServiceRequest {

  private final ServiceInfo service;
  private final Uri baseUri;
  private final String recvAddress;
  private final String payload;

  private ServiceRequest(ServiceInfo service, Uri baseUri, String recvAddress, String payload) {
    this.service = service;
    this.baseUri = baseUri;
    this.recvAddress = recvAddress;
    this.payload = payload;
  }

  static ServiceRequest create(ServiceInfo service, Uri baseUri, String recvAddress, String payload) {
    return new ServiceRequest(service, baseUri, recvAddress, payload);
  }

  public ServiceInfo getService() {
    return service;
  }

  public Uri getBaseUri() {
    return baseUri;
  }

  public String getRecvAddress() {
    return recvAddress;
  }

  public String getPayload() {
    return payload;
  }
}
