package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * On-click listener for track info dialog.
 */
final class ClickFlagListener implements DialogInterface.OnClickListener {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	ClickFlagListener(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Clear track info flag.
	 * 
	 * @param dialog Dialog object.
	 */
	@Override
    public void onClick(DialogInterface dialog, int which) {
	    // Clear flag.
	    audio.showingTrackInfo = false;
	    
	    return;
    }
}
