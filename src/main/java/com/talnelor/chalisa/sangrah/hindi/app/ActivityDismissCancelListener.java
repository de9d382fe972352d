package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Clears the track info flag on cancel. 
 */
final class ActivityDismissCancelListener implements DialogInterface.OnCancelListener {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityDismissCancelListener(Audio58704 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling with back has the same effect as a button click: the track info flag is
        // cleared.
        activity.showingTrackInfo = false;
    }
}
