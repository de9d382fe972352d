package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog clears the showing flag.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Audio58683 audio;

   TrackInfoOkListener(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Only the flag is cleared here; the dialog closes itself on a button click.
      this.audio.showingTrackInfo = false;
   }
}
