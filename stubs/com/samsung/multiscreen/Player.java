// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

public class Player {
    public enum RepeatMode { repeatOff, repeatSingle, repeatAll }
}
