/*
 * Clears the Audio58688 showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it was.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Audio58688 activity;
  
  DialogClickListener(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
