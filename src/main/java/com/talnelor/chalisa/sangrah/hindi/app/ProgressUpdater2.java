package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Handler callback used to update the playback progress bar.
 */
final class ProgressUpdater2 implements Runnable {
    
    /** The activity being represented. */
    final Audio58691 audio;

    /**
     * Creates a new progress update callback for the given activity.
     * 
     * @param audio The activity to represent.
     */
    ProgressUpdater2(Audio58691 audio) {
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
    
        // without a service there is nothing to update
        if (audio.audioService != null) {
    
            // if we have a seek bar, pick up the current playback position
            if (audio.seekBar != null) {
    
                // an unknown position (-1) is shown as zero time
                int playbackPosition = audio.audioService
                        .getPosition();
                // -1 marks an unknown position; the seek bar still gets -1 but the time text shows
                // "0:00".
                if (playbackPosition != -1) {
                    audio.seekBar.setProgress(playbackPosition);
                    audio.setCurrentTime(TimeFormatter.format(playbackPosition));
                } else {
                    audio.seekBar.setProgress(playbackPosition);
                    audio.setCurrentTime("0:00");
                }
    
                // if we are playing, re-call in about a second so that we
                // update the seek bar at roughly one second intervals
                if (audio.audioService.isPlaying()) {
                    // The callback reposts itself only while playing, so updates stop on pause or
                    // stop and must be posted again on resume.
                    audio.seekBar.postDelayed(audio.progressUpdater,
                            1000L);
                }
            } else {
                // Without a seek bar, the playback state is updated instead of the progress.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
