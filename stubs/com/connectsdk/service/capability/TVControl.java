// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface TVControl {
    void channelUp(ResponseListener<Object> listener);

    void channelDown(ResponseListener<Object> listener);

    void set3DEnabled(boolean enabled, ResponseListener<Object> listener);
}
