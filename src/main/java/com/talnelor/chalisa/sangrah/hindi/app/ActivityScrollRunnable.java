package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/** Scrolls the scroll view down to its last known position. */
final class ActivityScrollRunnable implements Runnable {
    /** The activity. */
    final Audio58702 activity;
    /** The scroll view to scroll. */
    final ScrollView scrollView;
    
    /**
     * Initializes the activity. 
     * 
     * @param activity the activity
     * @param scrollView the scroll view to scroll
     */
    ActivityScrollRunnable(Audio58702 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        // Only the vertical offset is restored; the horizontal position is always reset to zero.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
