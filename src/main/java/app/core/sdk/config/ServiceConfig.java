package app.core.sdk.config;

/**
 * A service that a plug-in brings, by name.
 */
public class ServiceConfig extends ConfigEntry {
    public ServiceConfig(String name) {
        super(name);
    }
}
