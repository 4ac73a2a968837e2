/*
 * Replays a script of Dart-side calls against the attached plug-ins and prints what goes out and
 * what comes back. run wires the engine with a fallback handler that prints the messages reaching
 * it, then dispatches each script line. Pause and view lines act locally, lines on the fluttv
 * channel go through callFluttv, and all others become MethodChannel calls. fromJson turns JSON
 * arguments into maps, lists or Community objects built by reflection, and describe turns
 * Community replies back into text. After each call the main looper is idled so that posted
 * replies print before the next line.
 */
import android.app.Application;

import android.widget.TextView;

import co.garrebex.fluttv.FluttvPlugin;
import co.garrebex.fluttv.plugins.Community;
import co.garrebex.iap.garrebex_iap.GarrebexIapPlugin;
import co.garrebex.mladskit.MLAdskitPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.rxjava3.core.Observable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
            // The payload is decoded with the Pigeon codec as a list whose first item is the
            // message; answering null completes the exchange for the sending plug-in.
            System.out.println("<< " + channel + ": " + describe(((List<?>) Community.PlatformApi.getCodec().decodeMessage(message)).get(0)));
            reply.reply(null);
        });
        FluttvPlugin fluttv = new FluttvPlugin();
        // The instance is kept so that callFluttv can invoke its host-side methods directly by
        // reflection.
        engine.attach(fluttv);
        engine.attach(new GarrebexIapPlugin());
        engine.attach(new MLAdskitPlugin());
        // The activity is taken through setup before attaching, so plug-ins that need an activity
        // get one that has already been created.
        engine.attachToActivity(Robolectric.buildActivity(FlutterActivity.class).setup().get());
        // Only log lines written after this point are echoed to standard output.
        ShadowLog.stream = System.out;

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splitting into at most three pieces keeps spaces inside the JSON intact, e.g. ch m
            // {"k": 1} keeps {"k": 1} whole as the third piece.
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("pause")) {
                pause(Long.parseLong(parts[1]));
                continue;
            }
            if (parts[0].equals("view")) {
                // The platform view with that id is cast to a TextView, and newlines print as " /
                // " so its text stays on one output line.
                TextView view = (TextView) engine.getView(Integer.parseInt(parts[1])).getView();
                System.out.println("view " + parts[1] + " shows: " + view.getText().toString().replace("\n", " / "));
                continue;
            }
            // Wrapping the text as the value of key a lets one parser accept any JSON value, not
            // only objects: an argument of 5 becomes {"a":5}, get("a") yields 5, and fromJson
            // leaves it as is; a line with only channel and method sends null.
            Object arguments = parts.length > 2 ? fromJson(new JSONObject("{\"a\":" + parts[2] + "}").get("a")) : null;
            String call = parts[0] + " " + parts[1];
            System.out.println("> " + call + (arguments == null ? "" : " " + arguments));
            if (parts[0].equals("fluttv")) {
                // fluttv lines also get the raw parsed JSON, because callFluttv needs a JSONObject
                // to fill a Community class's fields rather than the plain map form.
                callFluttv(engine, fluttv, parts[1], arguments, parts.length > 2 ? new JSONObject("{\"a\":" + parts[2] + "}").get("a") : null);
                ShadowLooper.idleMainLooper();
                continue;
            }
            // The first word names the channel and the second the method; the Result only prints
            // which of the three outcomes came back.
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
            // Idling runs replies already posted to the main looper, so synchronous answers print
            // right after their call; slower ones need a pause line.
            ShadowLooper.idleMainLooper();
        }
        // A last 100 ms wait lets late background work and replies print before the test ends.
        pause(100);
    }

    /** A call of fluttv's Pigeon API, or of a method of FluttvPlugin that the host app calls. */
    private static void callFluttv(FlutterEngine engine, FluttvPlugin fluttv, String method, Object arguments, Object json) throws Exception {
        // Pigeon API methods are matched first, by name alone; only when none matches is a public
        // FluttvPlugin method looked up by name and argument count.
        String call = "fluttv " + method;
        for (Method api : Community.PlatformApi.class.getMethods()) {
            if (api.getName().equals(method)) {
                // Only the first parameter is filled, converted into that parameter's Community
                // type; a method without parameters sends null as its single argument.
                Object argument = api.getParameterCount() == 0 ? null : fromJson((JSONObject) json, api.getParameterTypes()[0]);
                // The channel name is the Pigeon API name plus the method, and the argument
                // travels in a one-item list, as that codec expects.
                new BasicMessageChannel<>(engine.getDartMessenger(), "dev.flutter.pigeon.PlatformApi." + method,
                        Community.PlatformApi.getCodec()).send(new ArrayList<>(Collections.singletonList(argument)), reply -> {
                            List<?> answer = (List<?>) reply;
                            // A one-item reply is the result; any other length prints as an error
                            // showing its first item, e.g. the code of a code, message and details
                            // list.
                            System.out.println("< " + call + ": " + (answer.size() == 1 ? describe(answer.get(0)) : "error " + answer.get(0)));
                        });
                return;
            }
        }
        // Host-method arguments must be a JSON array; null arguments mean a call with zero
        // parameters.
        List<?> list = arguments == null ? Collections.emptyList() : (List<?>) arguments;
        for (Method host : FluttvPlugin.class.getMethods()) {
            if (host.getName().equals(method) && host.getParameterCount() == list.size()) {
                Object result = host.invoke(fluttv, list.toArray());
                // Observables are subscribed so each emitted item and any error prints when it
                // arrives; other returns, including null from void methods, print at once.
                if (result instanceof Observable) {
                    ((Observable<?>) result).subscribe(item -> System.out.println("< " + call + ": " + item),
                            error -> System.out.println("< " + call + ": error " + error));
                } else {
                    System.out.println("< " + call + ": " + result);
                }
                return;
            }
        }
        System.out.println("< " + call + ": no such method");
    }

    /** A Community object made from its JSON: each key sets the field of that name. */
    private static Object fromJson(JSONObject json, Class<?> type) throws Exception {
        // Null JSON gives a null argument.
        if (json == null) {
            return null;
        }
        // The type needs a no-argument constructor, and each key must name a field declared
        // directly on it or getDeclaredField throws.
        Object object = type.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field = type.getDeclaredField(key);
            Object value = json.get(key);
            // JSON numbers arrive as Integer or Double, so Long and Double fields are converted
            // explicitly: 3 becomes 3L for a Long field and 2 becomes 2.0 for a Double field.
            if (field.getType() == Long.class) {
                value = ((Number) value).longValue();
            } else if (field.getType() == Double.class) {
                value = ((Number) value).doubleValue();
            } else if (value instanceof JSONObject) {
                // Nested objects become a plain map for Map fields, otherwise a Community object
                // of the field's type built recursively.
                value = field.getType() == Map.class ? fromJson(value) : fromJson((JSONObject) value, field.getType());
            }
            field.setAccessible(true);
            // JSON null becomes Java null; other values are stored as parsed.
            field.set(object, value == JSONObject.NULL ? null : value);
        }
        return object;
    }

    /** A Community object as Name{field=value, ...}; other values as they print. */
    private static String describe(Object value) {
        // Lists are described item by item, so Community objects inside them also get their field
        // text.
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        // Only classes nested directly in Community get the field listing; null and everything
        // else print through String.valueOf.
        if (value == null || value.getClass().getEnclosingClass() != Community.class) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append('{');
        for (Field field : value.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object fieldValue;
            try {
                fieldValue = field.get(value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (fieldValue != null) {
                // Null fields are skipped, and a comma goes in only when the text no longer ends
                // with the opening brace, giving e.g. Foo{id=1, name=x}.
                text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(field.getName()).append('=').append(describe(fieldValue));
            }
        }
        return text.append('}').toString();
    }

    /** Lets the plug-ins' background work and the main looper's answers run, as time goes by. */
    private static void pause(long millis) throws InterruptedException {
        // Each 20 ms step sleeps the real thread and then advances the main looper by the same
        // time, so background threads and delayed main-thread tasks both progress; 100 ms makes
        // five steps, and 30 rounds up to two.
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Converts parsed JSON into plain Java recursively: objects into HashMaps, arrays into
     * ArrayLists, JSON null into null, and other values as they are.
     */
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
