// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.capability;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

public interface TextInputControl {
    void sendText(String text);

    void subscribeTextInputStatus(TextInputStatusListener listener);

    interface TextInputStatusListener extends ResponseListener<TextInputStatusInfo> {
    }
}
