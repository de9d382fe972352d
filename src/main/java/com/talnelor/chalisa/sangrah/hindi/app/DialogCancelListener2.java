package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Listener that resets the track info flag when the dialog is cancelled.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    /** The dialog's parent activity. */
    final Audio58691 audio;

    /**
     * Creates a new cancellation listener for the dialog context.
     *  
     * @param audio The context to modify.
     */
    DialogCancelListener2(Audio58691 audio) {
        // Cancelling the dialog has to clear the flag, or the track info would be treated as still
        // showing.
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnCancelListener#onCancel(android.content
     * .DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // reset the flag
        audio.showingTrackInfo = false;
    }
}
