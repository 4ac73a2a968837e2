package app.service;

import app.service.net.HttpClient.ResponseParser;

import java.util.Map;

final class ResultHelper {

  private ResultHelper() {
  }

  /**
   * A callback for a response map that hands what the parser makes of it to the callback; a
   * failing request or parse reaches the callback as an error.
   */
  static <T> ResultCallback<Map<String, Object>> wrap(
      ResponseParser<T> parser, ResultCallback<T> callback) {
    return new ResultCallback<Map<String, Object>>() {
      @Override
      public void onSuccess(Map<String, Object> respMap) {
        T result;
        try {
          result = parser.parse(respMap);
        } catch (RuntimeException e) {
          callback.onError(e);
          return;
        }
        callback.onSuccess(result);
      }

      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    };
  }
}
