/*
 * Resolves named settings for an owner through SettingResolver with the core environment's
 * context, optionally remembering the caller as a listener, and parses a JSON list of service ids.
 * Listener registrations live in one list guarded by synchronizing on that list, and ListenerEntry
 * equality keeps each owner, target and listener combination in it at most once.
 */
package app.plugin;

import android.util.JsonReader;

import app.core.sdk.api.CoreEnvironment;
import app.core.sdk.api.RemoteSettingsMonitor;
import app.core.sdk.settings.SettingResolver;
import app.core.sdk.util.Log;
import app.core.sdk.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RemoteSettingsMonitorImpl implements RemoteSettingsMonitor {
    /**
     * The instance's identity hash tags log lines so output from separate monitors can be told
     * apart.
     */
    private final String logPrefix = Integer.toString(hashCode()) + " ";
    private List<ListenerEntry> listeners = new LinkedList<ListenerEntry>();

    @Override
    public String resolveSetting(Owner owner, String target, String defaultValue, Listener listener) {
        // The listener is recorded before the value is resolved; a null listener just resolves.
        if (listener != null) {
            addListener(owner, target, listener);
        }
        return SettingResolver.resolve(CoreEnvironment.getInstance().getContext(), owner, target, defaultValue);
    }

    /**
     * Parses a JSON object of the form {"serviceIds": [...]}. On a parse error the
     * default set of service ids is returned instead.
     */
    @Override
    public Set<String> parseServiceIds(String defaultValue) {
        Set<String> fallback = new HashSet<String>();
        fallback.add("amzn.aiv.messaging");
        Set<String> enabledServiceIds = new HashSet<String>();
        // Null or empty input skips parsing and returns the empty set, not the fallback.
        if (!StringUtils.isEmpty(defaultValue)) {
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(defaultValue));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("serviceIds")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            enabledServiceIds.add(reader.nextString());
                        }
                        reader.endArray();
                    } else {
                        // Any key other than serviceIds aborts the parse; like a malformed value,
                        // it lands in the catch and the whole result becomes the fallback,
                        // dropping ids already read. Example: {"serviceIds":["a","b"]} gives {a,
                        // b}, while {"serviceIds":["a"],"x":1} gives the fallback.
                        throw new IllegalArgumentException("Unknown JSON name=" + name);
                    }
                }
            } catch (Exception e) {
                Log.error("RemoteSettingsMonitorImpl", this.logPrefix + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + defaultValue, e);
                return fallback;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return enabledServiceIds;
    }

    @Override
    public void removeListener(Owner owner, String target, Listener listener) {
        // Removal builds a fresh entry and relies on ListenerEntry.equals to find the stored one.
        ListenerEntry entry = new ListenerEntry(owner, target, listener);
        synchronized (this.listeners) {
            this.listeners.remove(entry);
        }
    }

    /**
     * Adding an equal entry twice is a no-op, so repeated resolveSetting calls with the same
     * listener register it once.
     */
    public void addListener(Owner owner, String target, Listener listener) {
        ListenerEntry entry = new ListenerEntry(owner, target, listener);
        synchronized (this.listeners) {
            if (!this.listeners.contains(entry)) {
                this.listeners.add(entry);
            }
        }
    }

    private class ListenerEntry {
        private final Listener listener;
        private final Owner owner;
        private final String target;

        public ListenerEntry(Owner owner, String target, Listener listener) {
            this.owner = owner;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ListenerEntry other = (ListenerEntry) obj;
            // Listener and owner must be the same objects, while target is compared by value;
            // contains and remove rely on this.
            if (this.listener != other.listener) {
                return false;
            }
            if (!this.target.equals(other.target)) {
                return false;
            }
            return this.owner == other.owner;
        }

        @Override
        public int hashCode() {
            return ((this.owner.hashCode() * 31) + this.target.hashCode()) * 31 + this.listener.hashCode();
        }
    }
}
