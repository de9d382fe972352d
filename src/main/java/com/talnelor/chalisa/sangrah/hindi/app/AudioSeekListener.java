package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/**
 * A listener that detects changes to the player seek bar and alters the
 * playback position. Also updates the time display when the seek bar is moved.
 */
final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {

    /** The activity to be notified of user drag events. */
    final Audio58690 audio;

    /**
     * Creates a new seek listener for the playlist activity.
     * 
     * @param audio The activity to be notified.
     */
    AudioSeekListener(Audio58690 audio) {
        // The listener keeps this reference for its whole life, so it must be dropped along with
        // the activity to avoid holding the activity after it is gone.
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
     * .widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

        // try to notify the service
        if (fromUser && audio.audioService != null) {

            // if this playlist is our active list, seek the audio
            if (audio.isPlayingPlaylist()) {
                // Seeking only when this list is the one playing keeps a drag on an inactive list
                // from moving another list's track; the time text still follows the thumb.
                audio.audioService.seekTo(progress);
            }

            // then update the time display
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
