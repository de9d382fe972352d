package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

/**
 * Class to display an error message on the GUI thread.
 */
final class TrackInfoErrorToast implements Runnable {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	TrackInfoErrorToast(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Method to display error message on main thread.
	 */
	@Override
	public void run() {
		// Removes the progress dialog but leaves the Shoutcast lock and track info flag unchanged.
		audio.removeDialog(3);
		
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
		return;
	}
}
