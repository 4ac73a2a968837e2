package app.core.sdk.api.factory;

import android.content.Context;

import app.core.sdk.api.Plugin;

/**
 * Loaded by class name when plug-ins are activated; needs a public no-argument constructor.
 */
public interface PluginFactory {
    Plugin createPlugin(Context context);
}
