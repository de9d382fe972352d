package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Runnable to update the progress bar time display.
 */
final class ProgressUpdater implements Runnable {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	ProgressUpdater(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Update the progress bar and time display.
	 */
	@Override
	public void run() {
		if (audio.audioService != null) {
	    	// Check state of seek bar object.
	    	if (audio.seekBar != null) {
	    		// A position of -1 is shown as 0:00 but still written to the seek bar as progress.
	    		int position = audio.audioService.getPosition();
	
	    		if (position != -1) {
	    			audio.seekBar.setProgress(position);
	    			audio.updateTimeCurrent(TimeFormatter.format(position));
	    		}
	    		else {
	    			audio.seekBar.setProgress(position);
	    			audio.updateTimeCurrent("0:00");
	    		}
	    		
	    		// Check if player is actually playing.
	    		if (audio.audioService.isPlaying()) {
	    			// Reposts itself every second only while playing; once playback stops, updates
	    			// end until something posts it again.
	    			audio.seekBar.postDelayed(audio.positionUpdater, 1000);
	    		}
	    	}
	    }
		
		return;
	}
}
