/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
    implements Runnable
{

    final Audio58689 audioActivity;

    TrackInfoErrorRunnable2(Audio58689 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
