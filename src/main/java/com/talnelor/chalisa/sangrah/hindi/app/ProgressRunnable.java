/*
 * Copies the service position into Audio58683's seek bar and time text. While the service is
 * playing, it posts progressUpdater on the seek bar to run again one second later.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ProgressRunnable implements Runnable {
   final Audio58683 audio;

   ProgressRunnable(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the time text shows 0:00 instead of
            // a formatted time.
            if(position != -1) {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTimeText("0:00");
            }

            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
         }
      }

   }
}
