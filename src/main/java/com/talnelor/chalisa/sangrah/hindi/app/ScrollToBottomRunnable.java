package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/**
 * Posted so it runs after layout: scrolls the track info view to its saved vertical offset.
 */
final class ScrollToBottomRunnable implements Runnable
{
    final Audio58687 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio58687 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // ScrollView clamps the offset to its content, which has no height before layout; that is
        // why this is posted.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
