// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service;

public class DLNAService extends DeviceService {
    public DLNAService() {
        super("DLNA");
    }
}
