/*
 * Exercises the platform library under Robolectric, with all its inputs taken from one JSON file.
 * run first initialises CoreEnvironment, then writes the settings into the shared preferences file
 * that SettingResolver reads, so resolveSetting can be checked against stored and default values.
 * It then loads the plug-in registry through Registry. It gives the WifiManager shadow a
 * connection with the configured SSID before WifiNetworkName reads it. Last, it fetches a service
 * description over HTTP and waits on a CompletableFuture for the asynchronous callback.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.core.sdk.api.CoreEnvironment;
import app.core.sdk.api.RemoteSettingsMonitor;
import app.core.sdk.config.ServiceConfig;
import app.core.sdk.config.TransportConfig;
import app.core.sdk.service.ServiceSettings;
import app.core.sdk.settings.SettingResolver;
import app.plugin.PluginRegistry;
import app.plugin.RemoteSettingsMonitorImpl;
import app.service.ResultCallback;
import app.service.ServiceInfo;
import app.service.ServiceRequest;
import app.wifi.WifiNetworkName;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The platform library's example, under Robolectric, driven by the JSON file named by -Dplatform
 * ({"settings": {target: value}, "resolve": {target: default}, "serviceIds": text, "salt": text,
 * "ssid": text, "serviceUrl": url}): settings, the plug-in registry, the wifi network's key and a
 * service's description fetched over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

    /** The library's caller: a registry that activates the factories on its list and loads their entries. */
    static class Registry extends PluginRegistry {
        /**
         * Runs the registry's steps in this order: factories are activated, then their transports
         * and services are collected, then listeners are applied.
         */
        void load(Context context) {
            activatePlugins(context);
            // LinkedHashMaps keep entries in the order the registry adds them, so the printed
            // lists follow that order.
            Map<String, TransportConfig> transports = new LinkedHashMap<>();
            loadTransports(transports);
            Map<String, ServiceConfig> services = new LinkedHashMap<>();
            loadServices(services);
            applyListeners();
            System.out.println("transports: " + transports.values());
            System.out.println("services: " + services.values());
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject platform = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("platform"))), "UTF-8"));

        // The application context is stored before anything below that may read settings through
        // it.
        CoreEnvironment.initialize(context);
        JSONObject settings = platform.getJSONObject("settings");
        // Values go to the same file name that SettingResolver.resolve reads, and commit writes
        // synchronously, so they are present before the first resolve.
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingResolver.PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Iterator<String> targets = settings.keys(); targets.hasNext(); ) {
            String target = targets.next();
            editor.putString(target, settings.getString(target));
        }
        editor.commit();
        RemoteSettingsMonitorImpl monitor = new RemoteSettingsMonitorImpl();
        // Owner declares no methods, so an empty anonymous instance is enough.
        RemoteSettingsMonitor.Owner owner = new RemoteSettingsMonitor.Owner() { };
        JSONObject resolve = platform.getJSONObject("resolve");
        for (Iterator<String> targets = resolve.keys(); targets.hasNext(); ) {
            String target = targets.next();
            String defaultValue = resolve.getString(target);
            // No listener is registered, so null is passed.
            System.out.println("setting " + target + " (default " + defaultValue + "): "
                    + monitor.resolveSetting(owner, target, defaultValue, null));
        }
        System.out.println("service ids: " + monitor.parseServiceIds(platform.getString("serviceIds")));

        new Registry().load(context);

        // The SSID is set on a WifiInfo shadow and installed as the WifiManager's connection info
        // before WifiNetworkName is built, so currentSsid sees it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(platform.getString("ssid"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        WifiNetworkName network = new WifiNetworkName(new ServiceSettings(platform.getString("salt")), context);
        System.out.println("wifi " + network.currentSsid() + ", key " + network.getSsidKey());

        // The future turns the callback into a blocking wait for the test thread.
        CompletableFuture<ServiceInfo> answer = new CompletableFuture<>();
        ServiceInfo.fetch(Uri.parse(platform.getString("serviceUrl")), new ResultCallback<ServiceInfo>() {
            @Override
            public void onSuccess(ServiceInfo result) {
                answer.complete(result);
            }

            @Override
            public void onError(Exception error) {
                answer.completeExceptionally(error);
            }
        });
        try {
            // Waits up to 40 seconds; a timeout throws TimeoutException out of run, while an error
            // from the callback arrives wrapped in ExecutionException and is printed.
            ServiceInfo service = answer.get(40, TimeUnit.SECONDS);
            System.out.println("service " + service);
            ServiceRequest request = service.newRequest(service.getUri(), "phone");
            System.out.println("request to " + request.getBaseUri() + ", answered to " + request.getRecvAddress());
            System.out.println("path request " + service.openPath("status").getUri());
        } catch (ExecutionException e) {
            System.out.println("service error: " + e.getCause());
        }
    }
}
