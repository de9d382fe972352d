/*
 * Flips the Audio58688 current-time view between visible and invisible on each run, using
 * playRequested as the phase flag.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

final class BlinkRunnable2
  implements Runnable
{
  final Audio58688 activity;
  
  BlinkRunnable2(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void run()
  {
    if (this.activity.currentTimeView != null)
    {
      // True shows the view and false hides it; the flag is then inverted for the next run.
      if (this.activity.playRequested) {
        this.activity.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      boolean bool;
      if (!this.activity.playRequested) {
        bool = true;
      } else {
        bool = false;
      }
      this.activity.playRequested = bool;
    }
  }
}
