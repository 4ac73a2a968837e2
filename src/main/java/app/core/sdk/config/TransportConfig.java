package app.core.sdk.config;

/**
 * A transport that a plug-in brings, by name.
 */
public class TransportConfig extends ConfigEntry {
    public TransportConfig(String name) {
        super(name);
    }
}
