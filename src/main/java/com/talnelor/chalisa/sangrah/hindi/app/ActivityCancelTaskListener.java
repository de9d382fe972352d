/*
 * When the dialog is canceled, interrupts any running task, clears the track-info item and the
 * current task, and removes dialog 3; with no task it does nothing.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/** Cancels async tasks. */
final class ActivityCancelTaskListener implements DialogInterface.OnCancelListener {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityCancelTaskListener(Audio58704 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            // Passing true lets the running thread be interrupted.
            activity.currentTask.cancel(true);
            Audio58704.clearTrackInfoItem(activity);
            Audio58704.clearCurrentTask(activity);
            activity.removeDialog(3);
        }
    }
}
