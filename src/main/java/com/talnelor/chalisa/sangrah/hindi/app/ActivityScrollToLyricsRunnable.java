package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/** Scrolls the scroll view down to its last known position. */
final class ActivityScrollToLyricsRunnable implements Runnable {
    /** The activity. */
    final Audio58704 activity;
    /** The scroll view to scroll. */
    final ScrollView scrollView;
    
    /**
     * Initializes the activity. 
     * 
     * @param activity the activity
     * @param scrollView the scroll view to scroll
     */
    ActivityScrollToLyricsRunnable(Audio58704 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        // Only the saved vertical position is restored; horizontal scroll is always set to zero.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
