package com.amazon.whisperlink.plugin.config;

/** On PluginRegistry's list but no plug-in factory. */
public class CoreSecurityConfig {
}
