package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/** Shows an error message. */
final class ActivityTrackInfoErrorRunnable implements Runnable {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityTrackInfoErrorRunnable(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // The dialog is removed before the error appears; no track info dialog is shown in this
        // case.
        activity.removeDialog(3);
        
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
