package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Class to handle cancel load listener.
 * 
 * This allows the user to cancel the current task whilst the progress 
 * dialog box is being shown.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	CancelLoadListener(Audio58676 audio) {
		this.audio = audio;
				
		return;
	}
	
	/**
	 * Dialog cancel listener callback.
	 * 
	 * @param dialog Dialog object.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	    // With no current task, cancelling the dialog does nothing, so the item and progress
	    // dialog are left as they are.
	    if (audio.currentTask != null) {
	    	// Passing true lets the running task be interrupted; it is then cancelled, so its
	    	// result is not delivered.
	    	audio.currentTask.cancel(true);
	    	audio.pendingInfoItem = null;

	    	audio.currentTask = null;
	    	audio.removeDialog(3);
	    }
	    
	    return;
    }
}
