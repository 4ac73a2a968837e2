// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

/** What went wrong; getMessage() gives the message. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
