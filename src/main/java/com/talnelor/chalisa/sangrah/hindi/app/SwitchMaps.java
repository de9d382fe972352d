/*
 * Builds four lookup tables that map the ordinal of each known constant of PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode to a case number starting at 1. Each array is sized
 * to its enum's constant count. Any ordinal not assigned below keeps the default 0.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Lookup tables from enum ordinals to switch case numbers.
 */
final class SwitchMaps {

    static final int[] shuffleModes = new int[PlayOrder.values().length];
    static final int[] playlistStatuses;
    static final int[] playerStates;
    static final int[] repeatModes;

    static {
        // Each store is wrapped in its own try, so if a named constant is missing at run time only
        // that slot stays 0. The rest of the table is still filled and class initialization
        // continues.
        try {
            shuffleModes[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            shuffleModes[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Only the three error statuses get numbers; every other status maps to 0.
        playlistStatuses = new int[PlaylistStatus.values().length];
        try {
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playerStates = new int[PlayerState.values().length];
        try {
            playerStates[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // For example, ALL_TRACKS stores 3 at its ordinal, so repeatModes[mode.ordinal()] gives 3
        // for that mode.
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
