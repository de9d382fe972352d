package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Cancelling progress dialog 3 stops the running track info task. With no task, nothing is reset.
 */
final class ProgressCancelListener58687 implements DialogInterface.OnCancelListener
{
    final Audio58687 activity;

    ProgressCancelListener58687(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Only a running task is cancelled and cleared, and cancel(true) may interrupt its thread.
        // Removing dialog 3 makes it be built anew next time.
        if (this.activity.trackInfoTask != null)
        {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
