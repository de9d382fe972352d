/*
 * Builds four lookup tables when the class is initialized, one each for PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode. Each table is indexed by a constant's ordinal and holds a fixed case
 * number, so the number does not depend on where the constant sits in its enum.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/** Contains the switch maps for the enums used in switch statements. */
final class SwitchMapHolder2 {
    
    /** Play order values. */
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder;
    /** Playlist status values. */
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus;
    /** Player state values. */
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState;
    /** Repeat mode values. */
    static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode;
    
    static {
        // Sized to the enum's current constant count; a constant that is not assigned below keeps
        // 0.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder = new int[PlayOrder.values().length];
        
        try {
            // Each assignment sits in its own try block, so a constant missing at runtime leaves
            // its slot at 0 without stopping class initialization.
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        
        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; any other status
        // stays 0.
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
        
        // Example: Paused maps to 4 whatever its ordinal is, and any state not listed reads 0.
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
        
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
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
