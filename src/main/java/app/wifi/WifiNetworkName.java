/*
 * Wraps the system wifi service to report the connected network's SSID and keeps a hash of the
 * SSID seen at construction.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.core.sdk.service.ServiceSettings;
import app.core.sdk.util.Hasher;

/**
 * Reads the SSID of the connected wifi network and keeps a hashed key of it.
 */
public class WifiNetworkName {
    private final Context context;
    private final String ssidKey;

    public WifiNetworkName(ServiceSettings serviceSettings, Context context) {
        this.context = context;
        // context must be assigned first, since currentSsid reads it; the key is fixed here and
        // does not follow later network changes.
        ssidKey = Hasher.hash(serviceSettings, currentSsid());
    }

    public String currentSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }
        return null;
    }

    public String getSsidKey() {
        return ssidKey;
    }
}
