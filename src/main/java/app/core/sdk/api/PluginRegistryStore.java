package app.core.sdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered plug-ins in registration order.
 */
public class PluginRegistryStore {
    private final List<Plugin> plugins = new ArrayList<Plugin>();

    public synchronized void register(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * The registered plug-ins that are instances of the type, in registration order.
     */
    public synchronized <T> List<T> getAll(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Plugin plugin : plugins) {
            if (type.isInstance(plugin)) {
                result.add(type.cast(plugin));
            }
        }
        return result;
    }
}
