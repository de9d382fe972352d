package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class ActivityCloseDialogListener implements DialogInterface.OnClickListener {
    /** The activity. */
    final Audio58702 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityCloseDialogListener(Audio58702 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, so the dialog's state is reset whichever button the user
        // pressed.
        activity.showingTrackInfo = false;
    }
}
