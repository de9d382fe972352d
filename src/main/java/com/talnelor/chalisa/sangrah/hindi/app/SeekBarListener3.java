/*
 * Turns seek-bar drags in the Audio58693 activity into player seeks and updates the current-time
 * label while the user drags.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

	final Audio58693 activity;
	
	SeekBarListener3(Audio58693 audio) {
		this.activity = audio;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act; progress the update runnable sets in code also calls this method
		// and must not seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The label follows the drag even when another playlist is playing and no seek
			// happened.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
