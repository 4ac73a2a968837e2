// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONObject;

/**
 * A service of a TV, at its address and port. Its JSON form names its class ("class") and says
 * where it is ("address", "port"); getService makes the service back from it.
 */
public class DeviceService {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE }

    private final String serviceId;
    private ServiceDescription serviceDescription;

    protected DeviceService(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("class", getClass().getSimpleName());
            json.put("address", serviceDescription.getIpAddress());
            json.put("port", serviceDescription.getPort());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The service of a JSON form of toJSONObject; null for an unknown class. */
    public static DeviceService getService(JSONObject json) {
        try {
            DeviceService service = (DeviceService) Class.forName("com.connectsdk.service." + json.getString("class"))
                    .getDeclaredConstructor().newInstance();
            service.setServiceDescription(new ServiceDescription(json.getString("address"), json.getInt("port")));
            return service;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            return null;
        }
    }
}
