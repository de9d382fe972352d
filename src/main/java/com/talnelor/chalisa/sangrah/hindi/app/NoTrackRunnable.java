package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and shows a long toast when the track info cannot be obtained.
 */
final class NoTrackRunnable implements Runnable {
   final Audio58679 audio;

   NoTrackRunnable(Audio58679 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      // A duration of 1 is the long toast duration.
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
