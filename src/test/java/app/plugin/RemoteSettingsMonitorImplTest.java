/*
 * Checks RemoteSettingsMonitorImpl in two ways: resolveSetting against a real shared-preferences
 * store, and parseServiceIds against sample JSON strings. The first test writes a value into the
 * SettingResolver.PREFERENCES file once CoreEnvironment is initialized. It then counts listener
 * registrations by reading the monitor's private listeners list through reflection.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.core.sdk.api.CoreEnvironment;
import app.core.sdk.api.RemoteSettingsMonitor;
import app.core.sdk.settings.SettingResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsMonitorImplTest {

    @Test
    public void resolveSettingRegistersTheListenerOnceAndAnswersTheStoredValueOrTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CoreEnvironment.initialize(context);
        // commit() writes synchronously rather than in the background as apply() does, so the
        // stored value is there before the first resolveSetting call.
        context.getSharedPreferences(SettingResolver.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("policy", "one-per-device").commit();
        RemoteSettingsMonitorImpl monitor = new RemoteSettingsMonitorImpl();
        RemoteSettingsMonitor.Owner owner = new RemoteSettingsMonitor.Owner() { };
        RemoteSettingsMonitor.Listener listener = new RemoteSettingsMonitor.Listener() { };

        assertEquals("one-per-device", monitor.resolveSetting(owner, "policy", "any", listener));
        // A key with no stored value answers the default passed in, and a null listener is
        // accepted.
        assertEquals("any", monitor.resolveSetting(owner, "other", "any", null));
        // Resolving the same owner, key and listener a second time must not add a second entry, so
        // the count below stays at one.
        monitor.resolveSetting(owner, "policy", "any", listener);
        assertEquals(1, listeners(monitor).size());

        monitor.removeListener(owner, "policy", listener);
        assertEquals(0, listeners(monitor).size());
    }

    @Test
    public void parseServiceIdsFallsBackOnAnyOtherKeyOrBadJson() {
        RemoteSettingsMonitorImpl monitor = new RemoteSettingsMonitorImpl();
        Set<String> fallback = Collections.singleton("amzn.aiv.messaging");

        assertEquals(new HashSet<>(java.util.Arrays.asList("a", "b")), monitor.parseServiceIds("{\"serviceIds\":[\"a\",\"b\"]}"));
        // Empty input gives an empty set, not the fallback. A second key beside serviceIds, or
        // truncated JSON, gives the fallback set instead.
        assertEquals(Collections.emptySet(), monitor.parseServiceIds(""));
        assertEquals(fallback, monitor.parseServiceIds("{\"serviceIds\":[\"a\"],\"x\":1}"));
        assertEquals(fallback, monitor.parseServiceIds("{\"serviceIds\":"));
    }

    /**
     * Reads the private field named listeners by reflection, so renaming that field breaks both
     * size checks above.
     */
    private static List<?> listeners(RemoteSettingsMonitorImpl monitor) throws Exception {
        Field field = RemoteSettingsMonitorImpl.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return (List<?>) field.get(monitor);
    }
}
