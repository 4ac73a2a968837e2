// Stand-in for the Flutter engine's PlatformViewFactory (the engine is not served): builds a
// platform view for the id and the creation arguments that the Dart side gives.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /** The codec of the creation arguments; this engine hands them on already decoded. */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
