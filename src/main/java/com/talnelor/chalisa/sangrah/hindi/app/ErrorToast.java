package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/**
 * Runnable used to show an error toast message if track info
 * could not be loaded.
 */
final class ErrorToast implements Runnable {
    
    /** The activity being represented. */
    final Audio58691 audio;

    /**
     * Creates a new instance of the runnable to use when the
     * track info load fails.
     *  
     * @param audio The activity being represented.
     */
    ErrorToast(Audio58691 audio) {
        // The error toast removes only the progress dialog; the refresh icon and track fields are
        // not touched.
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        
        // remove the progress dialog
        audio.removeDialog(3);
        
        // show a toast message describing the error
        Toast.makeText(audio, R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
