package app.core.sdk.api;

import java.util.Map;

/**
 * A plug-in that fills the registry's by-type map when the registry applies its listeners.
 */
public interface PluginListener extends Plugin {
    void apply(Map<Class<? extends Plugin>, Plugin> pluginsByType);
}
