package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Cancellation listener used to cancel a running track info lookup
 * when its progress dialog is cancelled.
 */
final class LookupCancelListener implements DialogInterface.OnCancelListener {
    
    /** The activity being represented. */
    final Audio58691 audio;

    /**
     * Creates a new listener that can handle any necessary
     * state transitions if the active track info load task
     * is terminated before it completes.
     * 
     * @param audio The activity to represent.
     */
    LookupCancelListener(Audio58691 audio) {
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content
     * .DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a running loader, cancelling does nothing and the progress dialog stays.
        if (audio.loadTask != null) {
            // The task is interrupted and the partial track info and progress display are cleared.
            audio.loadTask.cancel(true);
            audio.pendingItem = null;
            audio.loadTask = null;
            audio.removeDialog(3);
        }
    }
}
