/*
 * Builds four static int tables, filled once when the class initializes, that map the ordinal of
 * each PlayOrder, PlaylistStatus, PlayerState or RepeatMode constant to a fixed small number. A
 * switch can look up a constant's ordinal here and branch on the result, so the case numbers stay
 * the same even if the enum constants are reordered. Any constant not assigned below keeps the
 * value 0.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class EnumSwitchMapsB
{

    /**
     * Each array is sized by its enum's values().length, giving one slot per constant present at
     * run time.
     */
    static final int $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[];
    static final int $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[];
    static final int $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[];
    static final int $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[];

    static 
    {
        // The size is read at run time, so constants added to PlayOrder after this was built get
        // slots that stay 0.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder = new int[PlayOrder.values().length];
        // Every slot is set inside its own try block. If a constant no longer exists, the
        // NoSuchFieldError skips only that slot, leaving it 0, and initialization goes on with the
        // next.
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        // Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING are numbered, 1 to 3. Any other
        // status reads 0.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // Preparing, Stopped, Playing and Paused get 1 to 4 in this listing order, whatever their
        // ordinals.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        // OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3.
        $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
