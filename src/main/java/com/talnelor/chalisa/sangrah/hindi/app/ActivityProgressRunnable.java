/*
 * Moves the seek bar and the current-time text to the audio service's position, then reposts
 * activity.seekBarUpdateRunnable one second later for as long as the service reports playing. The
 * chain stops when playback stops or the service is gone.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Updates the status of the progress bar. 
 */
final class ActivityProgressRunnable implements Runnable {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityProgressRunnable(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // With no service there is no update and no repost, so the timer chain ends here.
        if (activity.audioService == null) {
            return;
        }
        
        if (activity.seekBar != null) {
            final int progress = activity.audioService.getPosition();
            
            // A position of -1 is still passed to the seek bar, but the time text shows "0:00"
            // instead of a formatted -1.
            if (progress != -1) {
                activity.seekBar.setProgress(progress);
                Audio58704.showCurrentTime(activity, Audio58704.formatTime(progress));
            } else {
                activity.seekBar.setProgress(progress);
                Audio58704.showCurrentTime(activity, "0:00");
            }
            
            if (activity.audioService.isPlaying()) {
                // Reposting only while playing means a paused track gets one final update.
                activity.seekBar.postDelayed(activity.seekBarUpdateRunnable, 1000);
            }
        }
    }
}
