package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Run by the progress ticker while paused: each run flips the current-time label between visible
 * and invisible, so it blinks.
 */
final class ProgressTimerCallback implements Runnable
{
    final Audio58687 activity;

    ProgressTimerCallback(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (this.activity.timeCurrent != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. Invisible keeps the label's space, so the
            // layout does not shift while blinking.
            this.activity.timeCurrent.setVisibility(this.activity.pendingFlag ? 0 : 4);
            this.activity.pendingFlag = !this.activity.pendingFlag;
        }
    }
}
