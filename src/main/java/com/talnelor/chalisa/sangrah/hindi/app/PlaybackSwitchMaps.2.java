package com.talnelor.chalisa.sangrah.hindi.app;

// Lookup tables mapping enum ordinals to switch case indices.
final class PlaybackSwitchMaps
{
  /**
   * Arrays are sized from values(), so adding constants only leaves the new entries at 0, which
   * matches no case.
   */
  static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistError;
  static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState;
  static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode;
  
  static
  {
    // Each entry is guarded separately so a constant missing at runtime skips only its own entry
    // instead of failing the whole class initialisation.
    try {
      $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // Arrays are created before their entries are written; the PlayOrder array is created at its
    // declaration.
    $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistError = new int[PlaylistError.values().length];
    try {
      $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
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
