package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/**
 * Seek bar progress changed listener.  When the user moves the seek bar 
 * whilst the player is playing the player is instructed to move to that
 * position in the currently loaded audio file. 
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	SeekBarListener(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}
	
	/**
	 * Callback to handle progress changed.
	 * 
	 * @param seekBar Seek bar.
	 * @param progress Progress value.
	 * @param fromUser Flag indicating whether user moved the seek bar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// If user moved seek bar then update audio player.
	    if (fromUser && audio.audioService != null) {
	    	// Only the user's moves are handled. The time label follows the thumb even when no
	    	// playlist is playing, but the player seeks only while one is.
	    	if (audio.isPlayingPlaylist()) {
	    		audio.audioService.seekTo(progress);
	    	}
	
	    	audio.updateTimeCurrent(TimeFormatter.format(progress));
	    }
	    
	    return;
	}
		
	/**
	 * Start tracking touch events.
	 * 
	 * @param seekBar Seek bar.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}
	
	/**
	 * Stop tracking touch events.
	 * 
	 * @param seekBar Seek bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}
}
