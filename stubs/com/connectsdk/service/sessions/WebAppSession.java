// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;

import com.connectsdk.service.TvControls;

import tvnetwork.Tv;

/** A web app running on a TV, which takes text messages once connected. */
public class WebAppSession {
    private final Tv tv;
    private final String webAppId;

    public WebAppSession(Tv tv, String webAppId) {
        this.tv = tv;
        this.webAppId = webAppId;
    }

    public void connect(ResponseListener<Object> listener) {
        TvControls.answer(tv, listener, "web app " + webAppId + " connect", () -> null);
    }

    public void sendMessage(String message, ResponseListener<Object> listener) {
        TvControls.answer(tv, listener, "web app " + webAppId + " message: " + message, () -> null);
    }

    public void disconnectFromWebApp() {
        tv.receive("web app " + webAppId + " disconnect");
    }

    public interface LaunchListener extends ResponseListener<WebAppSession> {
    }
}
