/*
 * Holds the same ordinal-to-case tables as PlaybackSwitchMaps under shorter names, filled with the
 * same numbers in the same way.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

// Ordinal lookup tables used when switching over the playback enums.
final class PlaybackSwitchMaps2 {

   /**
    * Indexed by PlayOrder ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2. An unassigned slot
    * reads the int default, 0.
    */
   static final int[] playOrderMap = new int[PlayOrder.values().length];
   static final int[] playlistStatusMap = new int[PlaylistStatus.values().length];
   static final int[] playerStateMap = new int[PlayerState.values().length];
   static final int[] repeatModeMap = new int[RepeatMode.values().length];

   static {
      // A NoSuchFieldError from a missing constant is swallowed here. That slot stays 0 and the
      // next statements in the block still run.
      try {
         playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      try {
         playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      // Preparing, Stopped, Playing and Paused map to 1 through 4, in that order.
      try {
         playerStateMap[PlayerState.Preparing.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playerStateMap[PlayerState.Stopped.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playerStateMap[PlayerState.Playing.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         playerStateMap[PlayerState.Paused.ordinal()] = 4;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }

   static {
      try {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) {
         ;
      }

      // For example, repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] is 3 wherever ALL_TRACKS sits
      // in RepeatMode.
      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) {
         ;
      }
   }
}
