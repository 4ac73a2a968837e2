package app.core.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.sdk.api.RemoteSettingsMonitor.Owner;

/**
 * Reads settings from the app's shared preferences file "remote_settings", by target name.
 */
public final class SettingResolver {
    public static final String PREFERENCES = "remote_settings";

    private SettingResolver() {
    }

    /** The stored value of the target, or the default where none is stored. */
    public static String resolve(Context context, Owner owner, String target, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(target, defaultValue);
    }
}
