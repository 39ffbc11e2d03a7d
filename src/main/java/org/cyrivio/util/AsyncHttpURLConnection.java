/*
 * Makes one HTTP request per send() call and reports from that worker thread through
 * AsyncHttpEvents. Only status 200 gives onHttpComplete with the whole body. Every other result
 * gives onHttpError, typed as HTTP_RES_ERROR, HTTP_TIMEOUT or HTTP_CONNECT_ERROR. The method, URL
 * and isGetConfigure flag are passed back so one listener can tell requests apart. No retry
 * happens here, and tryCount is only logged.
 */
package org.cyrivio.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One HTTP request, made on its own thread; its answer or error goes to the events. */
public class AsyncHttpURLConnection {
  private static final String TAG = "AsyncHttpURLConnection";
  /**
   * The timeout is shared by all instances and read when each request starts. Being volatile, a
   * change from any thread is seen by requests started later. Connect and read limits apply
   * separately.
   */
  private static volatile int postTimeout = 8_000;

  /** Why a request failed: the media server's answers (the signalling reports those) and this class's own. */
  public enum SignalErrorType {
    FEED_NO_EXIST(1),
    FEED_EXIST(2),
    KEEP_ALIVE_RES_ERROR(3),
    JANUS_ERROR(4),
    PARSE_RES_ERROR(5),
    HTTP_RES_ERROR(6),
    HTTP_TIMEOUT(7),
    HTTP_CONNECT_ERROR(8);

    private final int value;

    SignalErrorType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public interface AsyncHttpEvents {
    void onHttpError(String error, int code, SignalErrorType type, String method, String url, boolean isGetConfigure);

    void onHttpComplete(String response, String method, boolean isGetConfigure);
  }

  private final String method;
  private final String url;
  private final String message;
  private final int tryCount;
  private final boolean isGetConfigure;
  private final AsyncHttpEvents events;

  /** tryCount: how many times this request was made before (0 the first time). */
  public AsyncHttpURLConnection(String method, String url, String message, int tryCount, boolean isGetConfigure,
                                AsyncHttpEvents events) {
    this.method = method;
    this.url = url;
    this.message = message;
    this.tryCount = tryCount;
    this.isGetConfigure = isGetConfigure;
    this.events = events;
  }

  /** Connect and read timeout of every request, in milliseconds. */
  public static void setPostTimeout(int timeoutMs) {
    postTimeout = timeoutMs;
  }

  public void send() {
    // Each call starts a fresh thread, so calling send twice makes two requests.
    new Thread(this::sendHttpMessage, TAG).start();
  }

  private void sendHttpMessage() {
    Log.d(TAG, method + " " + url + " try " + tryCount);
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod(method);
      connection.setUseCaches(false);
      connection.setConnectTimeout(postTimeout);
      connection.setReadTimeout(postTimeout);
      // A null message becomes an empty body. The body is written only for POST, and other methods
      // ignore the message.
      byte[] body = message == null ? new byte[0] : message.getBytes(StandardCharsets.UTF_8);
      if (method.equals("POST")) {
        connection.setDoOutput(true);
        // The length must be fixed before getOutputStream, so the body is sent with a known length
        // instead of being buffered.
        connection.setFixedLengthStreamingMode(body.length);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      int code = connection.getResponseCode();
      // Only exactly 200 succeeds. A 204, for example, goes to onHttpError as HTTP_RES_ERROR with
      // 204 as the code.
      if (code != HttpURLConnection.HTTP_OK) {
        events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + code, code,
            SignalErrorType.HTTP_RES_ERROR, method, url, isGetConfigure);
        return;
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          response.write(buffer, 0, n);
        }
        // The stream's own try sits inside the outer try, so a read that fails midway ends in the
        // IOException branch below.
        events.onHttpComplete(response.toString("UTF-8"), method, isGetConfigure);
      }
    } catch (SocketTimeoutException e) {
      // This catch must stay ahead of IOException, since SocketTimeoutException is a subclass and
      // timeouts would otherwise be reported as connect errors. The code -1 means no HTTP status
      // was received.
      events.onHttpError("HTTP " + method + " to " + url + " timeout", -1, SignalErrorType.HTTP_TIMEOUT, method, url,
          isGetConfigure);
    } catch (IOException e) {
      // This covers a malformed URL or an unknown method too, because both throw IOException
      // subclasses.
      events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage(), -1,
          SignalErrorType.HTTP_CONNECT_ERROR, method, url, isGetConfigure);
    } finally {
      if (connection != null) {
        // This runs on every path, including the early return after a non-200 status.
        connection.disconnect();
      }
    }
  }
}
