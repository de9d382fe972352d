/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be obtained. Unlike the
 * success callbacks, it leaves pendingItem and pendingTask as they are.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Audio58688 activity;
  
  TrackInfoErrorRunnable(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
