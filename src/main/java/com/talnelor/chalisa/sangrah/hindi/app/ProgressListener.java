/*
 * Each run shows Audio58683's currentTimeView if debugFlag is true and hides it if false, then
 * flips the flag, so successive runs alternate. INVISIBLE keeps the view's layout space.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

final class ProgressListener implements Runnable {
   final Audio58683 audio;

   ProgressListener(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.currentTimeView != null) {
         if(this.audio.debugFlag) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         boolean toggled;
         if(!this.audio.debugFlag) {
            toggled = true;
         } else {
            toggled = false;
         }

         this.audio.debugFlag = toggled;
      }

   }
}
