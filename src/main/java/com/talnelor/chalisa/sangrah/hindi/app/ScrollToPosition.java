package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/**
 * Handler callback used to restore the track info panel scroll
 * position.
 */
final class ScrollToPosition implements Runnable {
    
    /** The scroll view to update. */
    final ScrollView view;
    
    /** The activity containing the panel to update. */
    final Audio58691 audio;

    /**
     * Creates a new scroll position update callback.
     *  
     * @param audio The activity with the panel to update.
     * @param view The scroll view to set the position for.
     */
    ScrollToPosition(Audio58691 audio,
            ScrollView view) {
        // The scroll value is read when the callback runs, not when it is created, so the latest
        // saved position is used.
        this.audio = audio;
        this.view = view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
