package app.service;

import android.content.Context;

/**
 * The one factory of service managers of the application.
 */
public class ServiceManagerFactory {

  private static ServiceManagerFactory instance;

  private ServiceManagerFactory() {
  }

  /** The factory of the application, made on the first call. */
  public static synchronized ServiceManagerFactory get(Context context) {
    if (instance == null) {
      instance = new ServiceManagerFactory();
    }
    return instance;
  }
}
