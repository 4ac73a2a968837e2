/*
 * Keeps one static instance, returned by getInstance, with operations that each take a
 * ServiceInfo.
 */
package app.service;

class ServiceManager {

  private static ServiceManager instance;

  static ServiceManager getInstance() {
    return instance;
  }

  String resolveUrl(ServiceInfo info) {
    throw null;
  }

  void reset() {
    throw null;
  }

  void applyStandby(ServiceInfo serviceInfo, Boolean standbyService) {
    throw null;
  }
}
