package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

/**
 * Handler callback used to blink the time marker.
 */
final class VisibilityToggle implements Runnable {
    
    /** The activity being represented. */
    final Audio58691 audio;    

    /**
     * Creates a new visibility toggle callback for the given activity.
     * 
     * @param audio The activity to update.
     */
    VisibilityToggle(Audio58691 audio) {
            this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
            // Each run flips the visibility, so repeated posting makes the time text blink;
            // without a view nothing changes.
            if (audio.currentTimeView != null) {
                    if (audio.keepAlive) {
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                            audio.currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    // The flag holds the state the next run will apply.
                    audio.keepAlive = !audio.keepAlive;
            }
    }
}
