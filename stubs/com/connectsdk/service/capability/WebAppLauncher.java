// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.capability;

import com.connectsdk.service.sessions.WebAppSession;

public interface WebAppLauncher {
    void launchWebApp(String webAppId, WebAppSession.LaunchListener listener);
}
