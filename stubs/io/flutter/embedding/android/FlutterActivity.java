// Stand-in for the Flutter engine's FlutterActivity (the engine is not served): the host activity
// that the engine attaches activity-aware plug-ins to. It draws nothing.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
