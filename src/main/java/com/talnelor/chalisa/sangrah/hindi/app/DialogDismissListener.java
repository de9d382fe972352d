package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Listener that resets the track info flag when a dialog button
 * is clicked.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    
    /** The dialog's parent activity. */
    final Audio58691 audio;

    /**
     * Creates a new dismissal listener for the dialog context.
     * 
     * @param audio The context to modify.
     */
    DialogDismissListener(Audio58691 audio) {
        // Any button clears the flag; the button index is not checked.
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // reset the flag
        audio.showingTrackInfo = false;
    }
}
