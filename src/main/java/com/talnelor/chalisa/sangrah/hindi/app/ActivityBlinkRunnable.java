package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

/**
 * Toggles the visibility of the current time view. 
 */
final class ActivityBlinkRunnable implements Runnable {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityBlinkRunnable(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The field is flipped on every run, so running this repeatedly makes the view blink.
            // It is named as a foreground flag but works as a visibility toggle.
            if (activity.isForeground) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            activity.isForeground = !activity.isForeground;
        }
    }
}
