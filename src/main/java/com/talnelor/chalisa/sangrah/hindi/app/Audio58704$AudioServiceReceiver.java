/*
 * Turns the audio service's broadcasts into screen updates on Audio58704. A state change resets or
 * starts the seek bar, the time label, the play and pause buttons and the progress timer. A
 * position change moves the seek bar, and a title change or an error sets the track title. Every
 * action is ignored unless the activity's playlist is the one the service is playing, so a service
 * busy with another list leaves this screen as it is. The activity creates and registers this
 * receiver in onStart and unregisters it in onStop, and the receiver reads the activity's
 * package-level fields directly.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58704$AudioServiceReceiver extends BroadcastReceiver {
	final Audio58704 activity;

	public Audio58704$AudioServiceReceiver(Audio58704 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (this.activity.isPlayingPlaylist() == true) {
			if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED"
					.equals(action)) {
				String playerStateName = intent
						.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
				intent.getIntExtra(
						"com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE",
						0);
				// The STATE extra must hold the exact name of a PlayerState constant, which
				// valueOf maps back to the enum.
				PlayerState playerState = PlayerState.valueOf(playerStateName);

				switch (playerState) {
				case Stopped:
					Audio58704.resetSeekBar(this.activity);
					Audio58704.showPlayingControls(this.activity, false);
					Audio58704.resetProgressTimer(this.activity);

					// The title is blanked on stop, except when the no-track message is showing,
					// which then stays on screen.
					if (this.activity.statusText != null
							&& this.activity.statusText
									.equals(this.activity
											.getString(R.string.no_track)) == false) {
						this.activity.setTrackTitle("");
					}
					break;
				case Preparing:
					// Preparing shows the service's now-playing text, shows the pause button and
					// sets both seek bar and clock back to 0 before the track starts.
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(
								this.activity.audioService.getNowPlayingText());
					}

					Audio58704.showPlayingControls(this.activity, true);
					Audio58704.resetProgressTimer(this.activity);

					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}

					Audio58704.showCurrentTime(this.activity, "0:00");
					break;
				case Playing:
					// Playing re-reads duration and position through updateSeekBar, which also
					// schedules the one-second refresh. Paused shows the play button and starts
					// the progress timer.
					this.activity.updateSeekBar();
					Audio58704.showPlayingControls(this.activity, true);
					Audio58704.resetProgressTimer(this.activity);
					break;
				case Paused:
					Audio58704.showPlayingControls(this.activity, false);
					Audio58704.startProgressTimer(this.activity);
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so the list can reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else
				if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED"
						.equals(action)) {
				// This is skipped when the seek bar reference is null, as it is after onStop
				// clears it. The SEEK_POSITION extra, which defaults to 0, sets both the bar
				// progress and the formatted clock.
				if (this.activity.seekBar != null) {
					int pos = intent.getIntExtra(
							"com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(pos);
					Audio58704.showCurrentTime(this.activity, Audio58704.formatTime(pos));
				}
			}
			else
				if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
				String text = intent
						.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");

				// Empty or missing text shows the no-track message. While the service is stopped,
				// any other text is replaced by an empty title unless the no-track message is
				// already showing.
				if (text == null || text.length() == 0) {
					text = this.activity.getString(R.string.no_track);
				}
				else {
					if (this.activity.audioService != null) {
						PlayerState playerState = this.activity.audioService
								.getState();

						if (playerState == PlayerState.Stopped
								&& this.activity.statusText != null
								&& this.activity.statusText.equals(
										this.activity.getString(
												R.string.no_track)) == false) {
							text = "";
						}
					}
				}

				this.activity.setTrackTitle(text);
			}
			else
				if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR"
						.equals(action)) {
				String message = intent.getStringExtra(
						"com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");

				// An error broadcast without a message leaves the title unchanged.
				if (message != null) {
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
