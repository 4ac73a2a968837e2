package app.service;

import android.content.Context;

/**
 * The one factory of service managers of the application.
 */
public class ServiceManagerFactory {

  private static ServiceManagerFactory instance;

  private final Context context;

  private ServiceManagerFactory(Context context) {
    this.context = context;
  }

  /** The factory of the application that the context belongs to, made on the first call. */
  public static synchronized ServiceManagerFactory get(Context context) {
    if (instance == null) {
      instance = new ServiceManagerFactory(context.getApplicationContext());
    }
    return instance;
  }
}
