// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.TvControls;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tvnetwork.Tv;
import tvnetwork.TvNetwork;

/**
 * A TV found on the network, or made back from its JSON form (which holds no services until one
 * is added); a device made blank has an empty id, name and address. It connects to the TV of its address and service: a TV that refuses connections
 * fails, and one with a PIN asks for pairing when PIN pairing is chosen, then connects only with
 * that PIN.
 */
public class ConnectableDevice {
    private String id = "";
    private String ipAddress = "";
    private String friendlyName = "";
    private String manufacturer;
    private String modelName;
    private String modelNumber;
    private final List<DeviceService> services = new CopyOnWriteArrayList<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private DeviceService.PairingType pairingType = DeviceService.PairingType.NONE;
    private volatile boolean connected;

    public ConnectableDevice() {
    }

    public ConnectableDevice(JSONObject json) {
        id = json.optString("id");
        ipAddress = json.optString("ipAddress");
        friendlyName = json.optString("friendlyName");
        manufacturer = json.optString("manufacturer", null);
        modelName = json.optString("modelName", null);
        modelNumber = json.optString("modelNumber", null);
    }

    /** The device of a TV of the stand-in network, with its one service. */
    public ConnectableDevice(Tv tv) {
        id = tv.getId();
        ipAddress = tv.getAddress();
        friendlyName = tv.getName();
        manufacturer = tv.getManufacturer();
        modelName = tv.getModelName();
        modelNumber = tv.getModelNumber();
        JSONObject service = new JSONObject();
        try {
            service.put("class", tv.getService()).put("address", tv.getAddress()).put("port", tv.getPort());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        addService(DeviceService.getService(service));
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    /** The id of its first service, such as "Roku" or "DIAL"; null without services. */
    public String getServiceId() {
        return services.isEmpty() ? null : services.get(0).getServiceId();
    }

    public Collection<DeviceService> getServices() {
        return services;
    }

    public void addService(DeviceService service) {
        if (service != null) {
            services.add(service);
        }
    }

    public List<ConnectableDeviceListener> getListeners() {
        return listeners;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The TV of its address and first service on the network; null when it is not there. */
    private Tv tv() {
        return TvNetwork.get().find(ipAddress,
                services.isEmpty() ? null : services.get(0).getClass().getSimpleName());
    }

    public void connect() {
        Tv tv = tv();
        if (tv == null || tv.refuses()) {
            if (tv != null) {
                tv.receive("connection refused");
            }
            ServiceCommandError error = new ServiceCommandError("cannot connect to " + friendlyName + " at " + ipAddress);
            for (ConnectableDeviceListener listener : listeners) {
                listener.onConnectionFailed(this, error);
            }
        } else if (tv.getPin() != null && pairingType == DeviceService.PairingType.PIN_CODE) {
            tv.receive("pairing request: shows its PIN");
            for (ConnectableDeviceListener listener : listeners) {
                listener.onPairingRequired(this, services.isEmpty() ? null : services.get(0), pairingType);
            }
        } else {
            ready(tv);
        }
    }

    public void sendPairingKey(String pairingKey) {
        Tv tv = tv();
        if (tv == null) {
            return;
        }
        tv.receive("pairing key " + pairingKey);
        if (pairingKey != null && pairingKey.equals(tv.getPin())) {
            ready(tv);
        } else {
            ServiceCommandError error = new ServiceCommandError("wrong pairing key");
            for (ConnectableDeviceListener listener : listeners) {
                listener.onConnectionFailed(this, error);
            }
        }
    }

    private void ready(Tv tv) {
        tv.receive("connect");
        connected = true;
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceReady(this);
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        Tv tv = tv();
        if (tv != null) {
            tv.receive("disconnect");
            tv.unsubscribeAll();
        }
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceDisconnected(this);
        }
    }

    /** The capability of its TV; null when the TV is not on the network. */
    public <T> T getCapability(Class<T> capability) {
        Tv tv = tv();
        return tv == null ? null : capability.cast(new TvControls(tv));
    }

    public boolean hasCapability(String capability) {
        return tv() != null;
    }

    public Launcher getLauncher() {
        return getCapability(Launcher.class);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("friendlyName", friendlyName).put("ipAddress", ipAddress)
                    .put("manufacturer", manufacturer).put("modelName", modelName).put("modelNumber", modelNumber);
            if (!services.isEmpty()) {
                json.put("services", services.get(0).toJSONObject());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return friendlyName + " (" + ipAddress + ", " + getServiceId() + ")";
    }
}
