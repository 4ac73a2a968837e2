package support;

import android.content.Context;

import co.garrebex.fluttv.FluttvPlugin;
import co.garrebex.fluttv.plugins.Community;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tvnetwork.Tv;

/**
 * The Dart side of the fluttv plug-in: the engine attaches FluttvPlugin, calls go over the Pigeon
 * channel, and what the plug-in sends to Dart is kept as {method, argument} pairs.
 */
public final class Fluttv {
    public final FlutterEngine engine;
    public final FluttvPlugin plugin = new FluttvPlugin();
    public final List<Object[]> toDart = new CopyOnWriteArrayList<>();

    public Fluttv(Context context) {
        engine = new FlutterEngine(context);
        engine.setDartFallbackHandler((channel, message, reply) -> {
            List<?> args = (List<?>) Community.PlatformApi.getCodec().decodeMessage(message);
            toDart.add(new Object[] {channel.substring(channel.lastIndexOf('.') + 1), args.get(0)});
            reply.reply(null);
        });
        engine.attach(plugin);
        engine.attachToActivity(Robolectric.buildActivity(FlutterActivity.class).setup().get());
    }

    /** Calls a method of the Pigeon host API: the answer is [result] or [code, message, details]. */
    public List<?> call(String method, Object argument) {
        List<Object> answer = new ArrayList<>();
        new BasicMessageChannel<>(engine.getDartMessenger(), "dev.flutter.pigeon.PlatformApi." + method,
                Community.PlatformApi.getCodec())
                .send(new ArrayList<>(Collections.singletonList(argument)), reply -> answer.addAll((List<?>) reply));
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** The arguments of the messages to Dart of the method, oldest first. */
    public List<Object> sent(String method) {
        List<Object> sent = new ArrayList<>();
        for (Object[] message : toDart) {
            if (message[0].equals(method)) {
                sent.add(message[1]);
            }
        }
        return sent;
    }

    /**
     * Whether the condition holds within a few seconds, running main-thread answers meanwhile; the
     * main looper's clock moves on with the time waited.
     */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean() && waited < 5000; waited += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /**
     * What no thread handles of the action's work until the tag logs a line beginning with the
     * text, or a few seconds pass.
     */
    public static List<Throwable> uncaught(Runnable action, String tag, String text) throws InterruptedException {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            action.run();
            until(() -> !uncaught.isEmpty() || ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(text)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return uncaught;
    }

    /** Whether the TV receives what within a few seconds. */
    public static boolean received(Tv tv, String what) throws InterruptedException {
        return until(() -> tv.getReceived().contains(what));
    }

    /** The messages to Dart of the method, once count of them came or a few seconds passed. */
    public List<Object> await(String method, int count) throws InterruptedException {
        until(() -> sent(method).size() >= count);
        return sent(method);
    }
}
