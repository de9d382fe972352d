/*
 * Updates the screen from the playback service's broadcasts, but only while the screen's list is
 * the one the service holds. Each action is the shared prefix plus a suffix, matching the filter
 * that onStart registers.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Shows AudioService's broadcasts on Audio58702: the player state, the position, the track's text and errors. */
public class Audio58702$AudioServiceReceiver extends BroadcastReceiver {
	private static final String PREFIX = "com.talnelor.chalisa.sangrah.hindi.app.";
	final Audio58702 activity;

	public Audio58702$AudioServiceReceiver(Audio58702 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts about another list are dropped, so they never move this screen's seek bar,
		// buttons or title.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		String action = intent.getAction();
		if ((PREFIX + "broadcast.STATE_CHANGED").equals(action)) {
			// A missing state makes valueOf throw on null, and an unknown name makes it throw as
			// well.
			PlayerState state = PlayerState.valueOf(intent.getStringExtra(PREFIX + "extra.STATE"));
			activity.updatePlayPauseButtons(state == PlayerState.Playing || state == PlayerState.Preparing);
			// The current time blinks only while paused.
			if (state == PlayerState.Paused) {
				Audio58702.startProgressTimer(activity);
			} else {
				activity.stopBlinking();
			}
			if (state == PlayerState.Playing) {
				activity.updateSeekBar();
			} else if (state != PlayerState.Paused) {
				activity.seekBar.setProgress(0);
				Audio58702.showCurrentTime(activity, "0:00");
			}
			if (state == PlayerState.Stopped) {
				activity.setTrackTitle("");
			}
			((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
		} else if ((PREFIX + "broadcast.POSITION_CHANGED").equals(action)) {
			// A missing position reads as 0.
			int position = intent.getIntExtra(PREFIX + "extra.SEEK_POSITION", 0);
			activity.seekBar.setProgress(position);
			Audio58702.showCurrentTime(activity, Audio58702.formatTime(position));
		} else if ((PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action)) {
			String text = intent.getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT");
			activity.setTrackTitle(text == null || text.length() == 0 ? activity.getString(R.string.no_track) : text);
		} else if ((PREFIX + "broadcast.ERROR").equals(action)) {
			activity.setTrackTitle(intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
		}
	}
}
