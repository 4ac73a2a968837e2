/*
 * Loads plugin factories by class name into a store shared by every instance, then reads that
 * store to collect transport and service configs into caller-supplied maps keyed by name. It also
 * hands this instance's type-to-plugin map to each registered listener. The load and listener
 * methods only see what activatePlugins registered once it has run. Each instance carries its own
 * settings monitor.
 */
package app.plugin;

import android.content.Context;

import app.core.sdk.api.Plugin;
import app.core.sdk.api.PluginListener;
import app.core.sdk.api.PluginRegistryStore;
import app.core.sdk.api.RemoteSettingsMonitor;
import app.core.sdk.api.factory.PluginFactory;
import app.core.sdk.config.ConfigEntry;
import app.core.sdk.config.PluginConfig;
import app.core.sdk.config.ServiceConfig;
import app.core.sdk.config.TransportConfig;
import app.core.sdk.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginRegistry {

    /**
     * Static, so every PluginRegistry instance reads and writes one store; plugins activated
     * through any instance are visible to all.
     */
    protected static PluginRegistryStore registry =
        new PluginRegistryStore();
    protected Map<Class<? extends Plugin>, Plugin> pluginsByType = new HashMap<Class<? extends Plugin>, Plugin>();
    private RemoteSettingsMonitor monitor = new RemoteSettingsMonitorImpl();


    private <F extends Plugin> boolean containsType(Class<F> pluginType) {
        return pluginsByType.containsKey(pluginType);
    }

    @SuppressWarnings("unchecked")
    public <F extends Plugin> F getPlugin(Class<F> pluginType) {
        // Returns null when nothing is stored under that exact Class key, so a plugin kept under a
        // concrete class is not found by its interface; the cast is unchecked.
        return (F) pluginsByType.get(pluginType);
    }

    public <F extends Plugin> boolean hasPlugin(Class<F> pluginType) {
        return containsType(pluginType);
    }

    public RemoteSettingsMonitor getMonitor() {
        return monitor;
    }

    public PluginRegistryStore getRegistry() {
        return registry;
    }

    protected void activatePlugins(Context context) {
        PluginActivator.activate(context, registry);
    }

    /**
     * A failure while reading the name or storing the entry is logged and swallowed, so one bad
     * transport does not stop loadTransports from adding the rest. Map.put replaces an earlier
     * entry of the same name, so the last one listed wins.
     */
    protected void putTransport(Map<String, TransportConfig> transports, TransportConfig t) {
        try {
            transports.put(t.getName(), t);
        } catch (Exception e) {
            Log.error("PlatformInitializerAndroidBase", "Failed to load external transport: " + t + "message=" + e.getMessage());
        }
    }

    /**
     * Unlike putTransport, any exception here propagates and ends loadServices part way.
     */
    protected void putService(Map<String, ServiceConfig> map, ServiceConfig s) {
        map.put(s.getName(), s);
    }

    /**
     * Walks every PluginConfig in the shared store and keeps only TransportConfig entries,
     * skipping null lists and entry arrays. Example: two configs each listing a transport of the
     * same name leave only the second in the map.
     */
    protected void loadTransports(Map<String, TransportConfig> transports) {
        List<PluginConfig> transPluginConfigs = registry.getAll(PluginConfig.class);
        if (transPluginConfigs != null) {
            for (PluginConfig transPlugin : transPluginConfigs) {
                ConfigEntry[] entries = transPlugin.getEntries();
                if (entries != null) {
                    for (ConfigEntry configEntry : entries) {
                        if (configEntry instanceof TransportConfig) {
                            TransportConfig transportConfig = (TransportConfig) configEntry;
                            putTransport(transports, transportConfig);
                        }
                    }
                }
            }
        }
    }

    protected void loadServices(Map<String, ServiceConfig> services) {
        List<PluginConfig> pluginConfigs = registry.getAll(PluginConfig.class);
        if (pluginConfigs != null) {
            for (PluginConfig plugin : pluginConfigs) {
                ConfigEntry[] entries = plugin.getEntries();
                if (entries != null) {
                    for (ConfigEntry configEntry : entries) {
                        if (configEntry instanceof ServiceConfig) {
                            ServiceConfig serviceConfig = (ServiceConfig) configEntry;
                            putService(services, serviceConfig);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each listener gets the pluginsByType field itself, not a copy, in the order the store
     * returns them.
     */
    protected void applyListeners() {
        List<PluginListener> listeners = registry.getAll(PluginListener.class);
        if (listeners != null) {
            for (PluginListener listener : listeners) {
                listener.apply(pluginsByType);
            }
        }
    }

    /**
     * Reflectively instantiates a fixed list of factory classes and registers the plugin each
     * creates; classes absent from the classpath are skipped quietly.
     */
    static class PluginActivator {
        private static final List<String> pluginClassNames = Arrays.asList(
                "com.amazon.whisperlink.plugin.config.CloudTransportConfig",
                "com.amazon.whisperlink.plugin.config.SecurityConfig",
                "com.amazon.whisperlink.plugin.config.CloudExplorerConfig",
                "com.amazon.whisperlink.plugin.config.CoreExtendedWpConfig",
                "com.amazon.whisperlink.plugin.config.CoreSecurityConfig");

        static void activate(Context context, PluginRegistryStore registry) {
            Log.debug("PluginResolver", "ENTER Activate Plugins");
            // Factories receive the application context, not the one passed in, which may be an
            // activity or other short-lived context.
            configurePlugins(context.getApplicationContext(), pluginClassNames, registry);
            Log.debug("PluginResolver", "EXIT Activate Plugins");
        }

        private static void configurePlugins(Context context, List<String> plugins, PluginRegistryStore registry) {
            for (String pname : plugins) {
                try {
                    Log.debug("PluginResolver", "Loading class:" + pname);
                    Class<?> clazz = Class.forName(pname);
                    // Class.newInstance needs an accessible no-argument constructor; an abstract
                    // class or one without such a constructor raises InstantiationException, an
                    // inaccessible one IllegalAccessException, both handled below.
                    Object factory = clazz.newInstance();
                    if (!(factory instanceof PluginFactory)) {
                        Log.warn("PluginResolver", "Not a Plug In:" + pname);
                        // This throw is caught by the general Exception handler below, so the
                        // class is logged twice and the loop goes on.
                        throw new RuntimeException("Not a Plugin:" + pname);
                    }
                    registry.register(((PluginFactory) factory).createPlugin(context));
                    Log.debug("PluginResolver", pname + " Loaded and configured");
                } catch (ClassNotFoundException e) {
                    // Plugin class is not on the classpath; skip it.
                    Log.info("PluginResolver", "Plugin ClassNotFoundException; ignore; class=" + pname);
                } catch (InstantiationException e) {
                    Log.error("PluginResolver", "Cannot create plugin.", e);
                } catch (IllegalAccessException e) {
                    Log.error("PluginResolver", "Exception loading plugin.", e);
                } catch (Exception e) {
                    Log.error("PluginResolver", "Exception configuring plugin.", e);
                }
            }
        }
    }
}
