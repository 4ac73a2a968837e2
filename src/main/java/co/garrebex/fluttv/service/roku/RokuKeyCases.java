/*
 * Gives each Command, indexed by ordinal, a case number from 1 to 19; the static block fills it
 * once at class load.
 */
package co.garrebex.fluttv.service.roku;

import co.garrebex.fluttv.service.Command;

public final class RokuKeyCases {
    /**
     * One slot per Command constant, so any ordinal is in range; an unset command reads as Java's
     * default of 0.
     */
    public static final int[] BY_ORDINAL = new int[Command.values().length];

    static {
        // The numbers run in order and none repeats, so each command has its own case.
        BY_ORDINAL[Command.LEFT.ordinal()] = 1;
        BY_ORDINAL[Command.RIGHT.ordinal()] = 2;
        BY_ORDINAL[Command.UP.ordinal()] = 3;
        BY_ORDINAL[Command.DOWN.ordinal()] = 4;
        BY_ORDINAL[Command.OK.ordinal()] = 5;
        BY_ORDINAL[Command.BACK.ordinal()] = 6;
        BY_ORDINAL[Command.HOME.ordinal()] = 7;
        BY_ORDINAL[Command.PLAY_PAUSE.ordinal()] = 8;
        BY_ORDINAL[Command.SEEK_BACKWARD.ordinal()] = 9;
        BY_ORDINAL[Command.SEEK_FORWARD.ordinal()] = 10;
        BY_ORDINAL[Command.INSTANT_REPLAY.ordinal()] = 11;
        BY_ORDINAL[Command.OPTION.ordinal()] = 12;
        BY_ORDINAL[Command.MUTE.ordinal()] = 13;
        BY_ORDINAL[Command.VOLUME_UP.ordinal()] = 14;
        BY_ORDINAL[Command.VOLUME_DOWN.ordinal()] = 15;
        BY_ORDINAL[Command.POWER.ordinal()] = 16;
        BY_ORDINAL[Command.ENTER.ordinal()] = 17;
        BY_ORDINAL[Command.BACKSPACE.ordinal()] = 18;
        BY_ORDINAL[Command.SEARCH.ordinal()] = 19;
    }
}
