/*
 * Clears the Audio58688 showingTrackInfo flag when its dialog is cancelled, for example with the
 * back key.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio58688 activity;
  
  DialogCancelListener(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
