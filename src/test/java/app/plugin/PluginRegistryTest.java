/*
 * Robolectric tests of PluginRegistry. The first activates plugins against the test application
 * and checks the configs found, the log lines for skipped classes, and the transports and services
 * gathered. The second registers a PluginListener by hand and checks that applyListeners fills
 * what hasPlugin and getPlugin read.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.sdk.api.Plugin;
import app.core.sdk.api.PluginListener;
import app.core.sdk.config.PluginConfig;
import app.core.sdk.config.ServiceConfig;
import app.core.sdk.config.TransportConfig;

import com.amazon.whisperlink.plugin.config.CloudExplorerConfig;
import com.amazon.whisperlink.plugin.config.CloudTransportConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistryTest {

    @Test
    public void activationRegistersTheFactoriesOnTheClassPathAndGathersTheirEntries() {
        PluginRegistry pluginRegistry = new PluginRegistry();
        pluginRegistry.activatePlugins(RuntimeEnvironment.getApplication());

        // Two PluginConfig entries are expected; the log checks below show one class skipped as
        // not a plugin and another skipped as absent from the class path.
        assertEquals(2, pluginRegistry.getRegistry().getAll(PluginConfig.class).size());
        assertTrue(logged("Not a Plug In:com.amazon.whisperlink.plugin.config.CoreSecurityConfig"));
        assertTrue(logged("Plugin ClassNotFoundException; ignore; class=com.amazon.whisperlink.plugin.config.SecurityConfig"));

        Map<String, TransportConfig> transports = new HashMap<>();
        pluginRegistry.loadTransports(transports);
        assertEquals(2, transports.size());
        // Must be the very CloudExplorerConfig.CLOUD instance, and CloudTransportConfig.CLOUD must
        // be stored under no key.
        assertSame(CloudExplorerConfig.CLOUD, transports.get("cloud"));
        assertFalse(transports.containsValue(CloudTransportConfig.CLOUD));

        Map<String, ServiceConfig> services = new HashMap<>();
        pluginRegistry.loadServices(services);
        // Comparing the key set's text checks both that explorer is the only key and that there is
        // just one.
        assertEquals("[explorer]", services.keySet().toString());
    }

    @Test
    public void listenersFillTheMapThatGetPluginReads() {
        PluginRegistry pluginRegistry = new PluginRegistry();
        PluginConfig config = new PluginConfig();
        // The listener puts config under PluginConfig.class in whatever map it is handed.
        pluginRegistry.getRegistry().register((PluginListener) byType -> byType.put(PluginConfig.class, config));

        // Registering alone fills nothing; hasPlugin stays false until applyListeners runs.
        assertFalse(pluginRegistry.hasPlugin(PluginConfig.class));
        pluginRegistry.applyListeners();

        assertTrue(pluginRegistry.hasPlugin(PluginConfig.class));
        assertSame(config, pluginRegistry.getPlugin(PluginConfig.class));
        // A type that no listener filled gives null.
        assertNull(pluginRegistry.getPlugin(Plugin.class));
    }

    /**
     * Scans every captured log item for an exact message match.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
