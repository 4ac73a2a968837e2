package app.core.sdk.config;

import app.core.sdk.api.Plugin;

/**
 * A plug-in that configures transports and services through its entries.
 */
public class PluginConfig implements Plugin {
    private final ConfigEntry[] entries;

    public PluginConfig(ConfigEntry... entries) {
        this.entries = entries;
    }

    public ConfigEntry[] getEntries() {
        return entries;
    }
}
