/*
 * Stops the lookup and forgets its item and task on cancel; removeDialog makes the dialog be
 * created anew the next time it is shown.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the running lookup.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio58683 audio;

   TrackInfoCancelListener(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.audio.trackInfoTask != null) {
         this.audio.trackInfoTask.cancel(true);
         this.audio.trackInfoItem = null;
         this.audio.trackInfoTask = null;
         this.audio.removeDialog(3);
      }
   }
}
