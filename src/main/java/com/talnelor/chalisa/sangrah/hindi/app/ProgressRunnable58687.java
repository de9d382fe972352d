package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Moves the seek bar and the current-time label to the player's position, and runs again a second
 * later while playing.
 */
final class ProgressRunnable58687 implements Runnable
{
    final Audio58687 activity;

    ProgressRunnable58687(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Before the service is bound or the bar exists, nothing is posted again, so the loop ends
        // here.
        if (this.activity.audioService != null && this.activity.seekBar != null)
        {
            // -1 means no known position: the bar still gets it, the label shows 0:00.
            int position = this.activity.audioService.getPosition();
            this.activity.seekBar.setProgress(position);
            this.activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            // It re-posts only while playing, so a pause or stop ends the loop until something
            // posts it again.
            if (this.activity.audioService.isPlaying())
                this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
        }
    }
}
