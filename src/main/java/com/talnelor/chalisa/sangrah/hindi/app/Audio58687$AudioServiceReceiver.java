/*
 * Receives the player service's broadcasts and copies them onto the audio activity's controls,
 * title, time text and list. A broadcast is acted on only when isPlayingPlaylist reports that the
 * service holds the activity's own playlist; otherwise it is ignored. A state change switches the
 * play and pause buttons, resets or refreshes the seek bar, starts or stops the time ticker, and
 * then redraws the list. Position, title and error broadcasts each update one part of the screen.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58687$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every update below goes through this activity's fields and
     * methods.
     */
    final Audio58687 activity;

    public Audio58687$AudioServiceReceiver(Audio58687 audio) {
        super();
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                // The STATE extra must hold the name of a PlayerState constant, because valueOf
                // throws for any other string.
                switch (PlayerState.valueOf(stateName)) {
                    // When a track is preparing, show its title, show the pause button, and start
                    // both the bar and the time text from zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        Audio58687.stopTimeBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio58687.resetSeekBar(activity);
                        activity.updatePlayPauseButtons(false);
                        Audio58687.stopTimeBlinking(activity);
                        // A stopped player clears the title unless the title already shows the
                        // no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing: {
                        // The Playing state refreshes the whole playback area, including the bar's
                        // maximum, the position and the total time.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        Audio58687.stopTimeBlinking(activity);
                        break;
                    }
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // The ticker runs only in the Paused state; each of the other handled
                        // states stops it.
                        Audio58687.startTimeBlinking(activity);
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change, so its rows are rebuilt against
                // the new state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0, and the same value drives both the bar
                    // and the time text.
                    int position = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A real text is blanked while the
                // service is stopped and the title is not no_track, which matches the Stopped case
                // above.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)
                    && "com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this block; TRACK_CHANGED passes through without any update.
                // A null message leaves the current title in place.
                String error = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
