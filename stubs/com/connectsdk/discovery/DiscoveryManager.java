// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import tvnetwork.Tv;
import tvnetwork.TvNetwork;

/**
 * Finds the TVs of the stand-in network whose service class is registered: start() reports each
 * of them to the listeners, and while started, each TV that joins or leaves. init() makes a new
 * manager.
 */
public class DiscoveryManager implements TvNetwork.Listener {
    public enum PairingLevel { OFF, ON }

    private static final String[] DEFAULT_SERVICES = {
        "RokuService", "CastService", "FireTVService", "DLNAService", "WebOSTVService", "DIALService"
    };

    private static DiscoveryManager instance;

    private final Set<String> serviceClasses = new CopyOnWriteArraySet<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Tv, ConnectableDevice> found = new LinkedHashMap<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private TvNetwork network;

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public PairingLevel getPairingLevel() {
        return pairingLevel;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    /**
     * The discovery class is ignored in this stub, which matches TVs only by the simple name of
     * the service class; Connect SDK instead creates a provider of that class to search for the
     * service.
     */
    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<? extends DiscoveryProvider> discoveryClass) {
        serviceClasses.add(deviceClass.getSimpleName());
        reportAll();
    }

    public void registerDefaultDeviceTypes() {
        for (String service : DEFAULT_SERVICES) {
            serviceClasses.add(service);
        }
        reportAll();
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        network = TvNetwork.get();
        network.addListener(this);
        found.clear();
        reportAll();
    }

    public synchronized void stop() {
        if (network != null) {
            network.removeListener(this);
            network = null;
        }
    }

    private synchronized void reportAll() {
        if (network != null) {
            for (Tv tv : network.getTvs()) {
                joined(tv);
            }
        }
    }

    @Override
    public synchronized void joined(Tv tv) {
        if (serviceClasses.contains(tv.getService()) && !found.containsKey(tv)) {
            ConnectableDevice device = new ConnectableDevice(tv);
            found.put(tv, device);
            for (DiscoveryManagerListener listener : listeners) {
                listener.onDeviceAdded(this, device);
            }
        }
    }

    @Override
    public synchronized void left(Tv tv) {
        ConnectableDevice device = found.remove(tv);
        if (device != null) {
            for (DiscoveryManagerListener listener : listeners) {
                listener.onDeviceRemoved(this, device);
            }
        }
    }
}
