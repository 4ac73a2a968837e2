package co.garrebex.fluttv.service.roku;

import co.garrebex.fluttv.service.Command;

/**
 * Lookup table indexed by Command ordinal that gives the case number used in getRokuKey.
 */
public final class RokuRepositoryKt$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array is sized to every Command value, so any ordinal is a valid index. Unassigned
        // slots stay 0, which selects the default case.
        int[] mapping = new int[Command.values().length];
        $EnumSwitchMapping$0 = mapping;
        // Numbers must match the case labels in getRokuKey; changing one here changes which key
        // string is sent.
        mapping[Command.LEFT.ordinal()] = 1;
        $EnumSwitchMapping$0[Command.RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$0[Command.UP.ordinal()] = 3;
        $EnumSwitchMapping$0[Command.DOWN.ordinal()] = 4;
        $EnumSwitchMapping$0[Command.OK.ordinal()] = 5;
        $EnumSwitchMapping$0[Command.BACK.ordinal()] = 6;
        $EnumSwitchMapping$0[Command.HOME.ordinal()] = 7;
        $EnumSwitchMapping$0[Command.PLAY_PAUSE.ordinal()] = 8;
        $EnumSwitchMapping$0[Command.SEEK_BACKWARD.ordinal()] = 9;
        $EnumSwitchMapping$0[Command.SEEK_FORWARD.ordinal()] = 10;
        $EnumSwitchMapping$0[Command.INSTANT_REPLAY.ordinal()] = 11;
        $EnumSwitchMapping$0[Command.OPTION.ordinal()] = 12;
        $EnumSwitchMapping$0[Command.MUTE.ordinal()] = 13;
        $EnumSwitchMapping$0[Command.VOLUME_UP.ordinal()] = 14;
        $EnumSwitchMapping$0[Command.VOLUME_DOWN.ordinal()] = 15;
        $EnumSwitchMapping$0[Command.POWER.ordinal()] = 16;
        $EnumSwitchMapping$0[Command.ENTER.ordinal()] = 17;
        $EnumSwitchMapping$0[Command.BACKSPACE.ordinal()] = 18;
        $EnumSwitchMapping$0[Command.SEARCH.ordinal()] = 19;
    }
}
