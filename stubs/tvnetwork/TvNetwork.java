// Stand-in for a home network of TVs (devices are not rebuilt here): the TVs listed in the JSON file
// that the setting (system property) tv.network names, each on its own loopback address. The
// stand-in SDKs of stubs/ find and drive the TVs through it.
package tvnetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TvNetwork {
    private static TvNetwork current;

    private final List<Tv> tvs = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Told of each TV that joins or leaves the network. */
    public interface Listener {
        void joined(Tv tv);

        void left(Tv tv);
    }

    /** The network of the file that tv.network names, loaded on the first call; empty without it. */
    public static synchronized TvNetwork get() {
        if (current == null) {
            load(System.getProperty("tv.network"));
        }
        return current;
    }

    /**
     * Replaces the network with the TVs of the file ({"tvs": [...]}), or with none for a null path;
     * the TVs of the old network leave it.
     */
    public static synchronized TvNetwork load(String path) {
        if (current != null) {
            for (Tv tv : current.tvs) {
                current.leave(tv);
            }
        }
        current = new TvNetwork();
        if (path != null) {
            try {
                JSONArray tvs = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                        .getJSONArray("tvs");
                for (int i = 0; i < tvs.length(); i++) {
                    current.join(new Tv(tvs.getJSONObject(i)));
                }
            } catch (IOException | org.json.JSONException e) {
                throw new IllegalArgumentException("Cannot read the TV network " + path, e);
            }
        }
        return current;
    }

    public List<Tv> getTvs() {
        return tvs;
    }

    /** The TV at the address with the service class (any service for null); null if none. */
    public Tv find(String address, String service) {
        for (Tv tv : tvs) {
            if (tv.getAddress().equals(address) && (service == null || tv.getService().equals(service))) {
                return tv;
            }
        }
        return null;
    }

    public void join(Tv tv) {
        tv.start();
        tvs.add(tv);
        for (Listener listener : listeners) {
            listener.joined(tv);
        }
    }

    public void leave(Tv tv) {
        tvs.remove(tv);
        tv.stop();
        for (Listener listener : listeners) {
            listener.left(tv);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
