/*
 * Clears Audio58679's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio58679 audio;

   InfoCancelListener(Audio58679 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
