/*
 * Forwards the library's debug, info, warn and error messages to android.util.Log with the same
 * tag and message; the three-argument error also passes the throwable, so its stack trace is
 * logged.
 */
package app.core.sdk.util;

/**
 * The library's log, written to Android's log.
 */
public final class Log {
    private Log() {
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
