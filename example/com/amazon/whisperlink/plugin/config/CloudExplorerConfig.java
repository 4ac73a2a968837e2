/*
 * Supplies, when the registry calls it, one PluginConfig holding two transports: its own "cloud"
 * entry and a new "lan" entry. Its CLOUD constant is a separate object from the other factory's,
 * though both carry the same name.
 */
package com.amazon.whisperlink.plugin.config;

import android.content.Context;

import app.core.sdk.api.Plugin;
import app.core.sdk.api.factory.PluginFactory;
import app.core.sdk.config.PluginConfig;
import app.core.sdk.config.TransportConfig;

/** A later factory on PluginRegistry's list: brings another transport named "cloud". */
public class CloudExplorerConfig implements PluginFactory {
    public static final TransportConfig CLOUD = new TransportConfig("cloud");

    @Override
    public Plugin createPlugin(Context context) {
        return new PluginConfig(CLOUD, new TransportConfig("lan"));
    }
}
