// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

import java.util.Locale;

import tvnetwork.Tv;
import tvnetwork.TvNetwork;

/**
 * A search for Samsung TVs, running from its creation until stop() stops it: while it runs, the lost
 * listener hears of each Samsung TV that leaves the network.
 */
public class Search implements TvNetwork.Listener {
    private OnServiceLostListener lostListener;

    public interface OnServiceLostListener {
        void onLost(Service service);
    }

    Search() {
        TvNetwork.get().addListener(this);
    }

    public void setOnServiceLostListener(OnServiceLostListener listener) {
        lostListener = listener;
    }

    public void stop() {
        TvNetwork.get().removeListener(this);
    }

    @Override
    public void joined(Tv tv) {
    }

    @Override
    public void left(Tv tv) {
        String manufacturer = tv.getManufacturer();
        if (lostListener != null && manufacturer != null && manufacturer.toLowerCase(Locale.ROOT).contains("samsung")) {
            lostListener.onLost(new Service(tv));
        }
    }
}
