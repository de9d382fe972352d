/*
 * Flips the Audio58693 activity's current-time label between visible and invisible on each run, so
 * repeated runs make it blink.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    
    final Audio58693 activity;
    
    VisibilityToggleRunnable(Audio58693 audio) {
        activity = audio;
    }
    
    public final void run() {
        // Without a label the flag is left as it is.
        if (activity.currentTimeView == null) {
            return;
        } else {
            if (activity.playbackRequested) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            // The flag is flipped after use. Example: true shows the label and becomes false, then
            // the next run hides it and sets true again.
            activity.playbackRequested = !activity.playbackRequested;
        }
    }
}
