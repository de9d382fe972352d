/*
 * Updates the Audio58693 activity's seek bar and current-time label from the player position, and
 * while the player plays it posts itself again every 1000 ms.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio58693 activity;
	
	ProgressUpdateRunnable3(Audio58693 audio) {
		this.activity = audio;
	}

	public final void run() {
		if (activity.audioService == null) {
			return;
		}

		if (activity.seekBar != null) {
			int seconds = activity.audioService.getPosition();
			// The position -1 still goes to the seek bar, but the label shows 0:00 in place of a
			// formatted time.
			if (seconds != -1) {
				activity.seekBar.setProgress(seconds);
				activity.setCurrentTime(TimeFormatter.format(seconds));
			} else {
				activity.seekBar.setProgress(seconds);
				activity.setCurrentTime("0:00");
			}
			
			if (activity.audioService.isPlaying()) {
				// The loop stops by itself once the player is paused or stopped, so resuming
				// playback must post this runnable again.
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
			}
		}
	}
}
