package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears the showing flag, as OK does.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
   final Audio58683 audio;

   LoadingCancelListener(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Back or an outside touch comes here instead of OK; without it the flag stays set.
      this.audio.showingTrackInfo = false;
   }
}
