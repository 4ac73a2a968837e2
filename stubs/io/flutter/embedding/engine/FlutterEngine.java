// Stand-in for the Flutter engine (not served): it attaches plug-ins the way the engine does and
// joins two in-process messengers, the platform side that the plug-ins get and the Dart side that
// the example and the tests talk through. A message goes to the handler that the other side set for
// its channel; Dart-bound messages nobody handles go to the Dart side's fallback handler, if any,
// and otherwise get an empty reply, as do platform-bound ones. The channel "flutter/platform_views"
// ("create" with id, viewType and params) builds a view through the registered factories.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final Context context;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Side platform = new Side();
    private final Side dart = new Side();
    private FallbackHandler dartFallback;
    private Activity activity;

    public FlutterEngine(Context context) {
        this.context = context;
        platform.other = dart;
        dart.other = platform;
        new MethodChannel(platform, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            if (!call.method.equals("create")) {
                result.notImplemented();
                return;
            }
            int id = call.<Integer>argument("id");
            PlatformViewFactory factory = viewFactories.get(call.<String>argument("viewType"));
            if (factory == null) {
                result.error("error", "No factory for " + call.argument("viewType"), null);
                return;
            }
            views.put(id, factory.create(context, id, call.argument("params")));
            result.success(id);
        });
    }

    /** The messenger of the Dart side. */
    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    /** Gets every Dart-bound message that no Dart handler takes. */
    public void setDartFallbackHandler(FallbackHandler handler) {
        dartFallback = handler;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }

    /** Attaches the plug-in, and to the activity too when there is one. */
    public void attach(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), platform,
                (viewType, factory) -> viewFactories.put(viewType, factory) == null));
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
        }
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        }
    }

    public interface FallbackHandler {
        void onMessage(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply);
    }

    private final class Side implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private Side other;

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = other.handlers.get(channel);
            BinaryReply reply = callback != null ? callback : answer -> { };
            if (handler != null) {
                handler.onMessage(message, reply);
            } else if (other == dart && dartFallback != null) {
                dartFallback.onMessage(channel, message, reply);
            } else {
                reply.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
