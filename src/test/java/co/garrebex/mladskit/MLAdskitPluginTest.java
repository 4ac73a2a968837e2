/*
 * Attaches MLAdskitPlugin to a Flutter engine with a set-up activity, then checks the main
 * channel, the per-controller native ad channels and the native_admob platform view. A controller
 * is created by id on the main channel, and loadAd on the channel named after that id stores an ad
 * whose headline the tests read. Disposing the controller clears that ad, removes the controller
 * and stops its channel from answering. A view created with a controllerID shows its controller's
 * ad text. The last test checks RequestFactory's ad request on its own.
 */
package co.garrebex.mladskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.widget.TextView;

import co.garrebex.mladskit.native_.NativeAdmobControllerManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import support.Dart;

@RunWith(RobolectricTestRunner.class)
public class MLAdskitPluginTest {
    private FlutterEngine engine;

    @Before
    public void attach() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.attach(new MLAdskitPlugin());
        engine.attachToActivity(Robolectric.buildActivity(FlutterActivity.class).setup().get());
    }

    @Test
    public void getPlatformVersionAnswersTheSdkLevel() {
        // This plugin answers with the SDK level as a number; unknown methods answer
        // not-implemented.
        assertEquals(Build.VERSION.SDK_INT, Dart.call(engine, "mladskit", "getPlatformVersion", null));
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(engine, "mladskit", "showInterstitial", null));
    }

    @Test
    public void aControllerLoadsAndKeepsItsAdUntilItIsDisposed() {
        assertNull(Dart.call(engine, "mladskit", "initNativeAdController", map("id", "a")));
        assertNull(Dart.call(engine, "mladskit/native_ad_controller_a", "loadAd",
                map("adUnitId", "unit-1", "keywords", Arrays.asList("tv", "remote"))));
        NativeAd ad = NativeAdmobControllerManager.INSTANCE.getController("a").getNativeAd();
        // The loaded ad's headline joins the unit id and keywords, here as "unit-1: tv, remote".
        assertEquals("unit-1: tv, remote", ad.getHeadline());

        assertNull(Dart.call(engine, "mladskit", "disposeNativeAdController", map("id", "a")));
        // Disposing clears the headline of the ad object still held here, and removes the
        // controller.
        assertNull(ad.getHeadline());
        assertNull(NativeAdmobControllerManager.INSTANCE.getController("a"));
        // Once the controller is disposed, loadAd on its channel is not implemented.
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(engine, "mladskit/native_ad_controller_a", "loadAd", map("adUnitId", "unit-1")));
        // Disposing without an id answers false.
        assertEquals(false, Dart.call(engine, "mladskit", "disposeNativeAdController", map()));
    }

    @Test
    public void theNativeAdmobViewShowsItsControllersAd() {
        Dart.call(engine, "mladskit", "initNativeAdController", map("id", "b"));
        Map<String, Object> create = map("id", 3, "viewType", "native_admob", "params", map("controllerID", "b"));
        assertEquals(3, Dart.call(engine, "flutter/platform_views", "create", create));
        TextView view = (TextView) engine.getView(3).getView();
        // The view is created before any ad is loaded, so it shows empty text until its controller
        // loads.
        assertEquals("", view.getText().toString());

        Dart.call(engine, "mladskit/native_ad_controller_b", "loadAd", map("adUnitId", "unit-2", "nonPersonalizedAds", true));
        // With no keywords the headline ends in ": ", and the non-personalized flag adds a second
        // line.
        assertEquals("unit-2: \nnon-personalized", view.getText().toString());
        create.put("id", 4);
        Dart.call(engine, "flutter/platform_views", "create", create);
        // A second view for the same controller shows the same ad straight away.
        assertEquals("unit-2: \nnon-personalized", ((TextView) engine.getView(4).getView()).getText().toString());
    }

    @Test
    public void createAdRequestAddsTheNpaExtraOnlyWhenAskedAndEveryKeywordInOrder() {
        AdRequest request = RequestFactory.Companion.createAdRequest(true, Arrays.asList("b", "a", "c"));
        // With npa requested, the AdMob extras bundle carries npa set to "1", and the keywords
        // keep their given order.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(Arrays.asList("b", "a", "c"), request.getKeywords());

        AdRequest plain = RequestFactory.Companion.createAdRequest(false, Collections.emptyList());
        // Without npa, no AdMob extras bundle exists at all.
        assertNull(plain.getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(Collections.emptyList(), plain.getKeywords());
    }

    /**
     * Builds a map from alternating key and value arguments; callers pass pairs with string keys.
     */
    private static Map<String, Object> map(Object... entries) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put((String) entries[i], entries[i + 1]);
        }
        return map;
    }
}
