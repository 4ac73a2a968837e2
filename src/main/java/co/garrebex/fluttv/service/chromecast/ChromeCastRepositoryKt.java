/*
 * Maps each Command to the key name string used for it, and returns an empty string when no name
 * applies.
 */
package co.garrebex.fluttv.service.chromecast;

import co.garrebex.fluttv.service.Command;

public final class ChromeCastRepositoryKt {
    /**
     * Looks up the command's ordinal in ChromeCastKeyCases.BY_ORDINAL and switches on the number
     * stored there, so the mapping follows that table rather than the enum's declaration order; a
     * null command throws NullPointerException at ordinal().
     */
    static final String getChromeCastKey(Command command) {
        switch (ChromeCastKeyCases.BY_ORDINAL[command.ordinal()]) {
            case 1:
                return "Left";
            case 2:
                return "Right";
            case 3:
                return "Up";
            case 4:
                return "Down";
            case 5:
                return "Select";
            case 6:
                return "Back";
            case 7:
                return "Home";
            case 8:
                return "Play";
            case 9:
                return "Rev";
            case 10:
                return "Fwd";
            case 11:
                return "InstantReplay";
            case 12:
                return "Info";
            case 13:
                return "VolumeMute";
            case 14:
                return "VolumeUp";
            case 15:
                return "VolumeDown";
            case 16:
                return "PowerOff";
            case 17:
                return "Enter";
            case 18:
                return "Backspace";
            case 19:
                return "Search";
            // Any table value outside 1 to 19 ends up here, so a command without a name yields ""
            // rather than an exception.
            default:
                return "";
        }
    }
}
