package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/** Seeks to a location when the user moves the seek bar. */
final class ActivityVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityVolumeSeekListener(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates have fromUser set to false and are ignored, which avoids
        // seek feedback loops.
        if (fromUser && activity.audioService != null) {
            // The label follows the drag even when this playlist is not the one playing.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            
            Audio58704.showCurrentTime(activity, Audio58704.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
