/*
 * Updates the activity's music controls from the audio service broadcasts that onStart registers.
 * Every action is ignored unless the activity is showing the playlist the service is using. A
 * state change resets or refreshes the seek bar, time text, play/pause buttons, progress timer and
 * title, then redraws the list. Position, now-playing text and error broadcasts each update one
 * part of the controls. It writes straight into the activity's package-visible fields (seekBar,
 * progressTimer, currentTimeView, statusText), which the activity itself also updates.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A class to handle callbacks from the audio service.
 */
public class Audio58701$AudioServiceReceiver extends BroadcastReceiver {
	final Audio58701 activity;
	public Audio58701$AudioServiceReceiver(Audio58701 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

			if (activity.isPlayingPlaylist()) {
				if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
					String playerState = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
					// Enum.valueOf throws NullPointerException when the STATE extra is missing,
					// and IllegalArgumentException for a name that PlayerState does not define.
					switch (PlayerState.valueOf(playerState)) {
						case Stopped: {
							// onStop nulls seekBar, so it may have to be looked up again here
							// before it can be reset.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar)activity.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							// Stops the timer that the Paused case starts, then forces the
							// current-time view visible; Playing and Preparing do the same.
							if (activity.progressTimer != null) {
								if (activity.currentTimeView != null) {
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							// The title is blanked only when it shows something other than the
							// no_track text, so a no-track message stays in place.
							if ((activity.statusText != null)
									&& (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
								activity.setTrackTitle("");
							}
							break;
						}
						case Playing: {
							// updateSeekBar re-reads duration and position from the service and
							// schedules the next one-second refresh while playing.
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null) {
								if (activity.currentTimeView != null) {
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							break;
						}
						case Preparing: {
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null) {
								if (activity.currentTimeView != null) {
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							break;
						}
						case Paused: {
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null) {
								// Paused is the only state that starts the progress timer; the
								// other handled states stop it.
								activity.progressTimer.start();
							}
							break;
						}
						default:
							break;
					}

					// Runs after every state change so the list rows are redrawn for the new
					// state.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing SEEK_POSITION extra reads as 0, and nothing changes if the
						// seek bar is not found.
						int seekPos = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						activity.setCurrentTimeText(TimeFormatter.format(seekPos));
					}

				} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra(
							"com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
					// Null or empty text shows the no_track string. Otherwise, while the service
					// is Stopped and the title isn't already no_track, the new text is replaced by
					// an empty one. For example, text "Track 2" arriving with state Stopped and
					// title "Track 1" sets the title to "".
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
						if ((activity.audioService != null) &&
							(activity.audioService.getState() == PlayerState.Stopped) &&
							(activity.statusText != null) &&
							(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);

				} else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra(
							"com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
					// A null message leaves the title unchanged.
					if (errorMessage != null) {
							activity.setTrackTitle(errorMessage);
					}
				}
			}
	}
}
