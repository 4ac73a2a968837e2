// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

import tvnetwork.Tv;

/** An application of a TV; stop() stops it. */
public class Application {
    private final Tv tv;
    private final String id;

    Application(Tv tv, String id) {
        this.tv = tv;
        this.id = id;
    }

    public void stop(Result<Boolean> result) {
        tv.receive("application " + id + " stop");
        if (tv.isOnline()) {
            result.onSuccess(true);
        } else {
            result.onError(new Error(tv.getName() + " is not reachable"));
        }
    }
}
