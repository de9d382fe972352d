/*
 * Turns playback broadcasts from the audio service into updates on the owning Audio58689 screen.
 * Each broadcast is dropped unless that screen's playlist is the one the service is playing, so a
 * screen that shows a different list keeps its controls as they are. State changes drive the play
 * and pause buttons, the seek bar, the progress timer and the track title, and then redraw the
 * list. Position, now-playing text and error broadcasts each update one widget. The receiver
 * writes the activity's package-private fields directly and goes through its static helpers to
 * reach private methods.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio58689$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose widgets this receiver updates; it is set once in the constructor.
	 */
	final Audio58689 activity;
	
	public Audio58689$AudioServiceReceiver(Audio58689 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio58689 audioActivity = activity;
		String action = intent.getAction();
		// isPlayingPlaylist also needs a bound service and a loaded playlist, so broadcasts that
		// arrive before binding completes are dropped, not queued.
		if (audioActivity.isPlayingPlaylist()) {
			if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing, so a sender must include a valid
				// PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing: {
						AudioService audioService = audioActivity.audioService;
						if (audioService != null) {
							audioActivity.setTrackTitle(audioService.getNowPlayingText());
						}
						// Preparing counts as playing for the buttons, so pause is shown while the
						// track loads.
						Audio58689.updatePlayPause(audioActivity, true);
						// Stops the timer that Paused starts and forces the time view visible,
						// whatever visibility the timer left it in.
						if (audioActivity.progressTimer != null) {
							if (audioActivity.currentTimeView != null) {
								audioActivity.progressTimer.stop();
								audioActivity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (audioActivity.seekBar != null) {
							audioActivity.seekBar.setProgress(0);
						}
						// A newly preparing track starts at zero, so the time label matches the
						// zeroed bar.
						Audio58689.showCurrentTime(audioActivity, "0:00");
						break;
					}
					case Playing: {
						// updateSeekBar reloads duration and position from the service and
						// schedules seekBarUpdater while the service is playing.
						audioActivity.updateSeekBar();
						Audio58689.updatePlayPause(audioActivity, true);
						if (audioActivity.progressTimer != null) {
							if (audioActivity.currentTimeView != null) {
								audioActivity.progressTimer.stop();
								audioActivity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case Paused: {
						Audio58689.updatePlayPause(audioActivity, false);
						if (audioActivity.progressTimer != null) {
							// The bar keeps its last position while paused; only the timer starts.
							audioActivity.progressTimer.start();
						}
						break;
					}
					case Stopped: {
						// resetSeekBar zeroes both the bar and the time label.
						Audio58689.resetSeekBar(audioActivity);
						Audio58689.updatePlayPause(audioActivity, false);
						if (audioActivity.progressTimer != null) {
							if (audioActivity.currentTimeView != null) {
								audioActivity.progressTimer.stop();
								audioActivity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// Clears the title only when it holds real text, so the "no track"
						// placeholder keeps showing.
						if (audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
							audioActivity.setTrackTitle("");
						}
						break;
					}
					default:
						break;
				}

				// Runs after any state, including ones that fall to default, so the rows are
				// rebound from the playlist.
				BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
				if (audioActivity.seekBar != null) {
					// A missing extra reads as 0; the value uses the same units as the bar's max,
					// which updateSeekBar sets to the duration.
					int position = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
					audioActivity.seekBar.setProgress(position);
					String currentTime = TimeFormatter.format(position);
					Audio58689.showCurrentTime(audioActivity, currentTime);
				}
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the "no track" string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = audioActivity.getString(R.string.no_track);
				} else {
					// While the service is stopped and a real title is showing, the new text is
					// replaced by an empty title, as in the Stopped case.
					if (audioActivity.audioService != null && audioActivity.audioService.getState() == PlayerState.Stopped) {
						if (audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				audioActivity.setTrackTitle(nowPlayingText);
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)) {
				// Currently not handled
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title as it is.
				String errorMessage = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					audioActivity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
