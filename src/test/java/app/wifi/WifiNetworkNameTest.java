/*
 * Checks WifiNetworkName against Robolectric's shadow WifiManager. currentSsid follows the live
 * connection, even on an instance made before the network changed. A new instance made after
 * switching networks gets a different getSsidKey than one made before. The last part routes
 * WIFI_SERVICE lookups through a ContextWrapper to a WifiManager whose getConnectionInfo returns
 * null, to cover the unconnected case.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.core.sdk.service.ServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WifiNetworkNameTest {

    @Test
    public void readsTheSsidAndKeepsTheKeyOfTheFirstOne() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ServiceSettings settings = new ServiceSettings("salt");
        connect(wifiManager, "home");

        WifiNetworkName home = new WifiNetworkName(settings, context);
        // The SSID set as home is expected back wrapped in double quotes.
        assertEquals("\"home\"", home.currentSsid());
        // Two instances built on the same network and the same ServiceSettings give equal keys.
        assertEquals(home.getSsidKey(), new WifiNetworkName(settings, context).getSsidKey());

        connect(wifiManager, "office");
        assertEquals("\"office\"", home.currentSsid());
        assertNotEquals(home.getSsidKey(), new WifiNetworkName(settings, context).getSsidKey());

        // The proxy implements IWifiManager by answering 0 for int-returning methods and null for
        // all others, so the WifiManager can be constructed with no running service.
        IWifiManager service = (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[] {IWifiManager.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        WifiManager withoutInfo = new WifiManager(context, service, null) {
            @Override
            public WifiInfo getConnectionInfo() {
                return null;
            }
        };
        // Only WIFI_SERVICE is redirected, and every other service still comes from the wrapped
        // application context.
        Context unconnected = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.WIFI_SERVICE.equals(name) ? withoutInfo : super.getSystemService(name);
            }
        };
        assertNull(new WifiNetworkName(settings, unconnected).currentSsid());
    }

    /**
     * Sets the shadow's connection info, so later getConnectionInfo calls report this SSID.
     */
    private static void connect(WifiManager wifiManager, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
    }
}
