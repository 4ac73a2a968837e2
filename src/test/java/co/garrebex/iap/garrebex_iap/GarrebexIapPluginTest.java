/*
 * Attaches GarrebexIapPlugin to a Flutter engine and checks its channel. getPlatformVersion
 * answers "Android " followed by the release string, and other methods, such as purchase, answer
 * not-implemented.
 */
package co.garrebex.iap.garrebex_iap;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Dart;

@RunWith(RobolectricTestRunner.class)
public class GarrebexIapPluginTest {

    @Test
    public void answersPlatformVersionAndNothingElse() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.attach(new GarrebexIapPlugin());

        assertEquals("Android " + Build.VERSION.RELEASE, Dart.call(engine, "garrebex_iap", "getPlatformVersion", null));
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(engine, "garrebex_iap", "purchase", null));
    }
}
