package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/** Seeks to a location when the user moves the seek bar. */
final class ActivitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /** The activity. */
    final Audio58702 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivitySeekBarListener(Audio58702 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; progress set by code never seeks, which avoids feedback from
        // the periodic progress updates.
        if (fromUser && activity.audioService != null) {
            // Seeking only happens when this activity's playlist is the one playing, but the time
            // label still follows the drag.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            
            Audio58702.showCurrentTime(activity, Audio58702.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
