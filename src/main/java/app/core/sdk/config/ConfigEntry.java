/*
 * Base of the named transport and service entries, printed as the subclass's simple name with its
 * name, e.g. ServiceConfig(name=explorer).
 */
package app.core.sdk.config;

/**
 * One named entry of a PluginConfig.
 */
public abstract class ConfigEntry {
    private final String name;

    protected ConfigEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(name=" + name + ")";
    }
}
