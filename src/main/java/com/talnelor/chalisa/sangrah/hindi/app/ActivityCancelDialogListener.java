package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/** Cancels the running task when the dialog is canceled. */
final class ActivityCancelDialogListener implements DialogInterface.OnCancelListener {
    /** The activity. */
    final Audio58702 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityCancelDialogListener(Audio58702 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is running, so cancelling the dialog twice or with no task is
        // harmless.
        if (activity.currentTask != null) {
            // Passing true lets the running task be interrupted rather than left to finish on its
            // own.
            activity.currentTask.cancel(true);
            Audio58702.clearTrackInfoItem(activity);
            Audio58702.clearCurrentTask(activity);
            // The dialog is removed, not just dismissed, so it is built again the next time it is
            // shown.
            activity.removeDialog(3);
        }
    }
}
