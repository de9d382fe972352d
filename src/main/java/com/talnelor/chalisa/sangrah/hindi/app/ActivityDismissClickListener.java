package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Clears the track info flag on click. 
 */
final class ActivityDismissClickListener implements DialogInterface.OnClickListener {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityDismissClickListener(Audio58704 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Clears the flag so the activity no longer treats the track info dialog as showing.
        activity.showingTrackInfo = false;
    }
}
