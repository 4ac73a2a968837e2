// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher {
    void launchApp(String appId, AppLaunchListener listener);

    void closeApp(LaunchSession launchSession, ResponseListener<Object> listener);

    void getAppList(AppListListener listener);

    void launchBrowser(String url, AppLaunchListener listener);

    void launchYouTube(String contentId, float startTime, AppLaunchListener listener);

    void launchNetflix(String contentId, AppLaunchListener listener);

    void launchHulu(String contentId, AppLaunchListener listener);

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    /** An app the TV has: its id, name and icon. */
    class AppInfo {
        /**
         * In this stub, AppInfo is nested in Launcher and fixed at construction, whereas Connect
         * SDK's AppInfo is its own class in com.connectsdk.core.
         */
        private final String id;
        private final String name;
        private final String iconUrl;

        public AppInfo(String id, String name, String iconUrl) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
