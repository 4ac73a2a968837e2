// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.core;

/** The state of the TV's text input. */
public class TextInputStatusInfo {
}
