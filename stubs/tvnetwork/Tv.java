// Stand-in for one TV of the network (devices are not rebuilt here), made from its entry in the
// network file: id, name, service (the Connect SDK service class it answers as), manufacturer,
// modelName, modelNumber, address (its own loopback address), port, and optionally pin (it pairs
// by PIN), refuses (it refuses connections), apps [{id, name, icon}], formats (the MIME types it
// plays; any when absent), duration (ms of each media item, 60000 when absent), remoteControlPort
// (a WebSocket remote-control channel there), packages (the lines "pm list packages -3 -f" prints;
// the TV then runs an ADB daemon on port 5555, see AdbDaemon). Everything it receives is logged under the tag
// TvNetwork and kept in getReceived(); what it reports (play state, position, volume, mute, apps,
// pairing) comes from its state. With a port it also answers HTTP requests there, logging each as
// "http METHOD /path"; its WebSocket channel greets each client with {"event":"ms.channel.connect"}
// and logs each message as "websocket MESSAGE".
package tvnetwork;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Tv {
    public enum State { Idle, Playing, Paused, Finished }

    private final JSONObject entry;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Consumer<State>> stateListeners = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private WebSocketServer remoteControl;
    private AdbDaemon adbDaemon;
    private volatile boolean online;

    private State state = State.Idle;
    private String media;
    private long position;
    private long playingSince;
    private float volume = 0.5f;
    private boolean mute;
    private String launchedApp;

    public Tv(JSONObject entry) {
        this.entry = entry;
    }

    public JSONObject getEntry() {
        return entry;
    }

    public String getId() {
        return entry.optString("id");
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getService() {
        return entry.optString("service");
    }

    public String getManufacturer() {
        return entry.optString("manufacturer", null);
    }

    public String getModelName() {
        return entry.optString("modelName", null);
    }

    public String getModelNumber() {
        return entry.optString("modelNumber", null);
    }

    public String getAddress() {
        return entry.optString("address");
    }

    public int getPort() {
        return entry.optInt("port");
    }

    public String getPin() {
        return entry.optString("pin", null);
    }

    public boolean refuses() {
        return entry.optBoolean("refuses");
    }

    public boolean isOnline() {
        return online;
    }

    /** What the TV received, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    public void receive(String what) {
        received.add(what);
        Log.i("TvNetwork", getName() + " (" + getAddress() + ") <- " + what);
    }

    void start() {
        online = true;
        if (getPort() > 0) {
            try {
                http = HttpServer.create(new InetSocketAddress(getAddress(), getPort()), 0);
                http.createContext("/", exchange -> {
                    receive("http " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                });
                http.start();
            } catch (IOException e) {
                Log.w("TvNetwork", getName() + ": no HTTP on " + getAddress() + ":" + getPort() + ": " + e);
            }
        }
        if (entry.has("packages")) {
            try {
                adbDaemon = new AdbDaemon(this);
            } catch (IOException e) {
                Log.w("TvNetwork", getName() + ": no ADB on " + getAddress() + ": " + e);
            }
        }
        if (entry.has("remoteControlPort")) {
            CountDownLatch started = new CountDownLatch(1);
            remoteControl = new WebSocketServer(new InetSocketAddress(getAddress(), entry.optInt("remoteControlPort"))) {
                @Override
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                    receive("websocket open " + handshake.getResourceDescriptor());
                    conn.send("{\"event\":\"ms.channel.connect\"}");
                }

                @Override
                public void onMessage(WebSocket conn, String message) {
                    receive("websocket " + message);
                }

                @Override
                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                }

                @Override
                public void onError(WebSocket conn, Exception ex) {
                    Log.w("TvNetwork", getName() + ": WebSocket " + ex);
                }

                @Override
                public void onStart() {
                    started.countDown();
                }
            };
            remoteControl.setReuseAddr(true);
            remoteControl.start();
            try {
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void stop() {
        online = false;
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (adbDaemon != null) {
            adbDaemon.close();
            adbDaemon = null;
        }
        if (remoteControl != null) {
            try {
                remoteControl.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            remoteControl = null;
        }
    }

    /** The apps of the entry, each as {id, name, icon}. */
    public List<JSONObject> getApps() {
        List<JSONObject> apps = new ArrayList<>();
        JSONArray list = entry.optJSONArray("apps");
        for (int i = 0; list != null && i < list.length(); i++) {
            apps.add(list.optJSONObject(i));
        }
        return apps;
    }

    /** Starts an app of the TV. */
    public synchronized void launch(String appId) {
        for (JSONObject app : getApps()) {
            if (app.optString("id").equals(appId)) {
                launchedApp = appId;
                return;
            }
        }
        throw new IllegalArgumentException("no app " + appId);
    }

    public synchronized String getLaunchedApp() {
        return launchedApp;
    }

    /** Ends what was launched: the app, or the media for "media". */
    public synchronized void close(String appId) {
        if ("media".equals(appId)) {
            stopMedia();
        } else if (appId != null && appId.equals(launchedApp)) {
            launchedApp = null;
        }
    }

    /** Plays a media item from the start, if the TV plays its MIME type. */
    public synchronized void play(String url, String mimeType) {
        JSONArray formats = entry.optJSONArray("formats");
        boolean plays = formats == null;
        for (int i = 0; !plays && i < formats.length(); i++) {
            plays = formats.optString(i).equals(mimeType);
        }
        if (!plays) {
            throw new IllegalArgumentException("cannot play " + mimeType);
        }
        media = url;
        position = 0;
        setState(State.Playing);
    }

    public synchronized String getMedia() {
        return media;
    }

    public synchronized void pause() {
        if (state == State.Playing) {
            position = getPosition();
            setState(State.Paused);
        }
    }

    public synchronized void resume() {
        if (state == State.Paused) {
            setState(State.Playing);
        }
    }

    public synchronized void stopMedia() {
        media = null;
        position = 0;
        setState(State.Idle);
    }

    public synchronized void seek(long to) {
        position = Math.max(0, Math.min(to, getDuration()));
        playingSince = System.currentTimeMillis();
    }

    public long getDuration() {
        return entry.optLong("duration", 60000);
    }

    /** The position in ms: it runs while playing, and the media finishes at its duration. */
    public synchronized long getPosition() {
        if (state != State.Playing) {
            return position;
        }
        long now = position + System.currentTimeMillis() - playingSince;
        if (now >= getDuration()) {
            position = getDuration();
            setState(State.Finished);
            return position;
        }
        return now;
    }

    public synchronized State getState() {
        getPosition();
        return state;
    }

    private void setState(State newState) {
        if (newState == State.Playing) {
            playingSince = System.currentTimeMillis();
        }
        state = newState;
        for (Consumer<State> listener : stateListeners) {
            listener.accept(newState);
        }
    }

    /** Told of the current state at once, then of each change. */
    public void subscribeState(Consumer<State> listener) {
        stateListeners.add(listener);
        listener.accept(getState());
    }

    /** Ends the subscriptions, as a disconnection does. */
    public void unsubscribeAll() {
        stateListeners.clear();
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public synchronized boolean isMute() {
        return mute;
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
    }
}
