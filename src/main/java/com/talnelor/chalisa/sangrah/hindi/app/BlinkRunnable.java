package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

/**
 * Blink runnable runs while the user queue finishes playing.
 */
final class BlinkRunnable implements Runnable {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	BlinkRunnable(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Change visibility of current time TextView object.
	 */
	@Override
	public void run() {
		if (audio.currentTimeView != null) {
			// Check status of finishing flag.
			if (audio.finishing) {
				// The flag holds the state to apply now and is inverted afterwards, so each run
				// alternates visible and invisible.
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Toggle visibility state.
			audio.finishing = !audio.finishing;
		}
		
		return;
	}
}
