/*
 * Maps each Command to the key name string used for it, and returns an empty string for a command
 * with no name.
 */
package co.garrebex.fluttv.service.roku;

import co.garrebex.fluttv.service.Command;

public final class RokuRepositoryKt {
    /**
     * Indexes RokuKeyCases.BY_ORDINAL with the command's ordinal and switches on the number found
     * there, so the mapping follows that table rather than the enum's declaration order; a null
     * command fails with NullPointerException.
     */
    static final String getRokuKey(Command command) {
        switch (RokuKeyCases.BY_ORDINAL[command.ordinal()]) {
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
            // Table values outside 1 to 19 fall through to here and yield "" instead of an error.
            default:
                return "";
        }
    }
}
