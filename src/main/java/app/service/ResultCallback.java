package app.service;

/**
 * Gets the outcome of an asynchronous call; both methods do nothing unless overridden.
 */
public interface ResultCallback<T> {
  default void onSuccess(T result) {
  }

  default void onError(Exception error) {
  }
}
