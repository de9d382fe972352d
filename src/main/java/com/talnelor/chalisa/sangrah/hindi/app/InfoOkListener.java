/*
 * Clears Audio58679's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
   final Audio58679 audio;

   InfoOkListener(Audio58679 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
