import android.app.Application;

import android.widget.TextView;

import co.garrebex.iap.garrebex_iap.GarrebexIapPlugin;
import co.garrebex.mladskit.MLAdskitPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the Flutter engine's part under Robolectric. It attaches the plug-ins to a
 * stand-in engine and a FlutterActivity, sends the Dart-side calls of the script named by
 * -Dscript (one a line: channel, method, JSON arguments; "pause MS" lets replies come in; "view ID" prints
 * what a platform view shows) and prints
 * every answer, every message the plug-ins send to Dart and their log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(context);
        engine.setDartFallbackHandler((channel, message, reply) -> {
            System.out.println("<< " + channel + ": " + StandardMessageCodec.INSTANCE.decodeMessage(message));
            reply.reply(null);
        });
        engine.attach(new GarrebexIapPlugin());
        engine.attach(new MLAdskitPlugin());
        engine.attachToActivity(Robolectric.buildActivity(FlutterActivity.class).setup().get());
        ShadowLog.stream = System.out;

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("pause")) {
                pause(Long.parseLong(parts[1]));
                continue;
            }
            if (parts[0].equals("view")) {
                TextView view = (TextView) engine.getView(Integer.parseInt(parts[1])).getView();
                System.out.println("view " + parts[1] + " shows: " + view.getText().toString().replace("\n", " / "));
                continue;
            }
            Object arguments = parts.length > 2 ? fromJson(new JSONObject("{\"a\":" + parts[2] + "}").get("a")) : null;
            String call = parts[0] + " " + parts[1];
            System.out.println("> " + call + (arguments == null ? "" : " " + arguments));
            new MethodChannel(engine.getDartMessenger(), parts[0]).invokeMethod(parts[1], arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("< " + call + ": " + result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    System.out.println("< " + call + ": error " + code + " " + message);
                }

                @Override
                public void notImplemented() {
                    System.out.println("< " + call + ": not implemented");
                }
            });
            ShadowLooper.idleMainLooper();
        }
        pause(100);
    }

    /** Lets the plug-ins' background work and the main looper's answers run. */
    private static void pause(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
