package app.core.sdk.api;

import java.util.Set;

/**
 * Resolves settings for their owners and keeps the listeners registered for them.
 */
public interface RemoteSettingsMonitor {
    String resolveSetting(Owner owner, String target, String defaultValue, Listener listener);

    Set<String> parseServiceIds(String defaultValue);

    void removeListener(Owner owner, String target, Listener listener);

    /** Whoever a setting is resolved for. */
    interface Owner {
    }

    /** Registered with a setting that is resolved. */
    interface Listener {
    }
}
