/*
 * Holds one lookup array for each of four player enums. Each array is indexed by a constant's
 * ordinal and holds a small case number from 1 up, so a switch over table[value.ordinal()] maps
 * each constant to a fixed case. The numbering keeps working if the constants are reordered. Each
 * array is sized from values().length, and slots left unassigned stay 0, which matches no case.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

// Ordinal lookup tables used by switches over the player enums
final class SwitchMapHolder {
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder = new int[PlayOrder.values().length];
    /**
     * The next three arrays are created inside the static block; each allocation must come before
     * the writes into that array.
     */
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus;
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState;
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode;

    static {
        // NoSuchFieldError is thrown when a named constant no longer exists in the loaded enum;
        // catching it leaves that slot 0 and lets the other constants still be filled.
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Three error constants map to cases 1, 2 and 3; any other status ordinal reads 0.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Four player states get cases 1 to 4, in the order listed here, not in enum order.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Repeat modes OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
