// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.discovery;

/** A way of finding TVs; on the stand-in network every provider finds every TV. */
public interface DiscoveryProvider {
}
