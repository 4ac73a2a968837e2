// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;

import com.connectsdk.service.TvControls;

import tvnetwork.Tv;

/** An app or a media item that a TV launched; closing it ends it on the TV. */
public class LaunchSession {
    private final Tv tv;
    private final String appId;

    public LaunchSession(Tv tv, String appId) {
        this.tv = tv;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void close(ResponseListener<Object> listener) {
        TvControls.answer(tv, listener, "close " + appId, () -> {
            tv.close(appId);
            return null;
        });
    }
}
