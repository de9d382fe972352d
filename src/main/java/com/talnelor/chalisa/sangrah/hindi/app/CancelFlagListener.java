package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * On-cancel listener for track info dialog.
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener {

	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	CancelFlagListener(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Clear track info flag.
	 * 
	 * @param dialog Dialog object.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	    // Clear flag.
	    audio.showingTrackInfo = false;
	    
	    return;
	}
}
