package app.service.net;

import android.net.Uri;

import app.service.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpClient {

  /** Makes the result of a call from the JSON object that the server answered. */
  public interface ResponseParser<T> {
    T parse(Map<String, Object> respMap);
  }

  private HttpClient() {
  }

  /**
   * Sends the request on a thread of its own and hands the answered JSON object to the callback,
   * there too. A failed connection, an HTTP status of 400 or more and a body that is no JSON
   * object reach it as errors.
   */
  public static void request(
      Uri uri, String method, int timeout, ResultCallback<Map<String, Object>> callback) {
    new Thread(() -> {
      Map<String, Object> respMap;
      try {
        respMap = JsonUtils.parseMap(fetch(uri, method, timeout));
      } catch (IOException | RuntimeException e) {
        callback.onError(e);
        return;
      }
      callback.onSuccess(respMap);
    }, "HttpClient").start();
  }

  private static String fetch(Uri uri, String method, int timeout) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    try {
      connection.setRequestMethod(method);
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      int status = connection.getResponseCode();
      if (status >= 400) {
        throw new IOException("HTTP " + status + " from " + uri);
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          body.write(buffer, 0, n);
        }
        return body.toString(StandardCharsets.UTF_8.name());
      }
    } finally {
      connection.disconnect();
    }
  }
}
