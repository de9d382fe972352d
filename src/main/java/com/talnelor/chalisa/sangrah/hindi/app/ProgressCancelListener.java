/*
 * On cancel of its dialog, stops Audio58679's running task, allowing interruption. It then clears
 * the task and pending item and removes dialog 3. With no running task it does nothing.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
   final Audio58679 audio;

   ProgressCancelListener(Audio58679 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.audio.runningTask != null) {
         this.audio.runningTask.cancel(true);
         this.audio.pendingInfoItem = null;
         this.audio.runningTask = null;
         this.audio.removeDialog(3);
      }

   }
}
