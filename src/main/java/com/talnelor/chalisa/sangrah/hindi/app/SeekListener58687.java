package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/**
 * A drag of the seek bar by the user seeks the service, when it plays this screen's playlist, and
 * moves the current-time label.
 */
final class SeekListener58687 implements SeekBar.OnSeekBarChangeListener
{
    final Audio58687 activity;

    SeekListener58687(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The setProgress calls from ProgressRunnable58687 come with fromUser false, so they never
        // seek back into the player.
        if (fromUser && this.activity.audioService != null)
        {
            // If the service plays another playlist, the drag only shows the time in the label.
            if (this.activity.isPlayingPlaylist())
                this.activity.audioService.seekTo(progress);
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
