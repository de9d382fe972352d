/*
 * Holds four int tables, one per playback enum, indexed by a constant's ordinal. Each table gives
 * a fixed case number. Play orders get 1 to 2, the listed playlist statuses and repeat modes 1 to
 * 3, and the player states 1 to 4. A switch on the looked-up number keeps the same case even if a
 * constant's ordinal changes.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

// Ordinal lookup tables used when switching over the playback enums.
final class PlaybackSwitchMaps {

   /**
    * Each array is sized from values(), so every current ordinal is a valid index. Slots not
    * assigned below stay 0.
    */
   static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder = new int[PlayOrder.values().length];
   /**
    * Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get numbers. Any other PlaylistStatus
    * constant reads 0.
    */
   static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState = new int[PlayerState.values().length];
   static final int[] $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode = new int[RepeatMode.values().length];

   static {
      // Each assignment has its own try block. If a constant is missing at run time, the
      // NoSuchFieldError leaves only its own slot at 0 and the rest still fill.
      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      // For example, Paused looks up to 4 wherever it sits in PlayerState, so a switch on the
      // looked-up value still reaches its fourth case.
      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$spiritual$chalisa$sangrah$hindi$app$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

}
