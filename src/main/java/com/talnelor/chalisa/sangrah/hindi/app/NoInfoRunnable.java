package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and tells the user that no track info could be had.
 */
final class NoInfoRunnable implements Runnable
{
    final Audio58687 activity;

    NoInfoRunnable(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Removed, not dismissed, so the dialog is built afresh the next time it is shown.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
