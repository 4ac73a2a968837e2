// Stand-in for the Flutter engine's Log (the engine is not served): writes to Android's log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
