package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and shows a long toast when no track info is available.
 */
final class NoItemRunnable implements Runnable {
   final Audio58683 audio;

   NoItemRunnable(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
