// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

import tvnetwork.Tv;
import tvnetwork.TvNetwork;

/** The multiscreen service of a Samsung TV: its id, its name, and createVideoPlayer() makes a player. */
public class Service {
    private final Tv tv;

    Service(Tv tv) {
        this.tv = tv;
    }

    /** The first Samsung TV at the address; null if none. */
    static Tv samsungTv(String address) {
        for (Tv tv : TvNetwork.get().getTvs()) {
            String manufacturer = tv.getManufacturer();
            if (tv.getAddress().equals(address) && manufacturer != null
                    && manufacturer.toLowerCase(Locale.ROOT).contains("samsung")) {
                return tv;
            }
        }
        return null;
    }

    /** Hands the service of the Samsung TV at the URI's host to the result. */
    public static void getByURI(Uri uri, Result<Service> result) {
        Tv tv = samsungTv(uri.getHost());
        if (tv == null || !tv.isOnline()) {
            result.onError(new Error("no multiscreen service at " + uri));
        } else {
            result.onSuccess(new Service(tv));
        }
    }

    public static Search search(Context context) {
        return new Search();
    }

    public Uri getUri() {
        return Uri.parse("http://" + tv.getAddress() + ":8001/api/v2/");
    }

    public String getId() {
        return tv.getId();
    }

    public String getName() {
        return tv.getName();
    }

    public Application createApplication(String id, String channelId) {
        return new Application(tv, id);
    }

    public VideoPlayer createVideoPlayer(String name) {
        tv.receive("video player " + name);
        return new VideoPlayer(tv);
    }
}
