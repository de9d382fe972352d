/*
 * Scrolls a scroll view to the activity's trackInfoScrollY with the horizontal offset at 0. The
 * offset is read when run, not when constructed.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

final class RemoteScrollToPositionRunnable
    implements Runnable
{

    final Audio58690 audioActivity;
    final ScrollView scrollView;

    RemoteScrollToPositionRunnable(Audio58690 audio, ScrollView scrollview)
    {
        audioActivity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
