package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

/**
 * Blink runnable runs while the user queue finishes playing.
 */
final class BlinkRunnableAlt implements Runnable {
	
	/**
	 * Parent activity.
	 */
	final Audio58679 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	BlinkRunnableAlt(Audio58679 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Change visibility of current time TextView object.
	 */
	@Override
	public void run() {
		if (audio.currentTimeView != null) {
			// Check status of blink flag.
			if (audio.legacyMode) {
				// The flag holds the state to apply now and is inverted afterwards, so each run
				// alternates visible and invisible.
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Toggle visibility state.
			audio.legacyMode = !audio.legacyMode;
		}
		
		return;
	}
}
