/*
 * Supplies one PluginConfig with a "cloud" transport and an "explorer" service whenever
 * createPlugin is called; each call builds a new config and service entry but reuses the shared
 * CLOUD constant.
 */
package com.amazon.whisperlink.plugin.config;

import android.content.Context;

import app.core.sdk.api.Plugin;
import app.core.sdk.api.factory.PluginFactory;
import app.core.sdk.config.PluginConfig;
import app.core.sdk.config.ServiceConfig;
import app.core.sdk.config.TransportConfig;

/** A factory on PluginRegistry's list: brings transport "cloud" and service "explorer". */
public class CloudTransportConfig implements PluginFactory {
    public static final TransportConfig CLOUD = new TransportConfig("cloud");

    @Override
    public Plugin createPlugin(Context context) {
        return new PluginConfig(CLOUD, new ServiceConfig("explorer"));
    }
}
