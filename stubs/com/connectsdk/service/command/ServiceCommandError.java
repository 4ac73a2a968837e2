// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.service.command;

/** What a TV answers when it cannot do what it was asked. */
public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
