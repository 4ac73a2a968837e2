/*
 * Checks that FluttvPlugin attaches to a FlutterEngine, and then to a plain Activity set up by
 * Robolectric. The test passes as long as neither call throws.
 */
package co.garrebex.fluttv

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FluttvPluginTest {
    @Test
    fun attachesToAHostActivityThatIsNotAFlutterActivity() {
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        engine.attach(FluttvPlugin())
        engine.attachToActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }
}
