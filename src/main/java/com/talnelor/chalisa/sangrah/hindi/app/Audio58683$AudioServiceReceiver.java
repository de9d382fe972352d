/*
 * Turns the audio service's broadcasts into updates of the Audio58683 screen, writing straight
 * into that activity's package-private views and fields. A state change sets the play and pause
 * buttons, seek bar, elapsed time and buffering indicator, then redraws the track list. The other
 * actions set the position, the title text or an error message. Audio58683 registers this receiver
 * in onStart and unregisters it in onStop, so it runs only while that screen is started and bound.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio58683$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58683 activity;

    public Audio58683$AudioServiceReceiver(Audio58683 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only react while the service plays this activity's playlist.
        if (!activity.isPlayingCurrentPlaylist()) {
            return;
        }

        if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
            final String playerTypeName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
            final int playerTypeOrdinal = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE",
                    0);

            // Enum.valueOf needs the exact constant name: a missing STATE extra gives null and
            // throws NullPointerException, and an unknown name throws IllegalArgumentException.
            switch (PlayerState.valueOf(playerTypeName)) {
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }

                // Preparing counts as playing for the buttons, so pause shows while the track
                // loads, and the seek bar and clock go back to zero.
                activity.updatePlayPauseButtons(true);
                if (activity.bufferingIndicator != null && activity.currentTimeView != null) {
                    activity.bufferingIndicator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }

                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTimeText("0:00");
                break;
            case Stopped:
                // Looked up again here because onStop nulls seekBar, and only updateSeekBar or
                // this branch fetch it back.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }

                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTimeText("0:00");
                activity.updatePlayPauseButtons(false);
                if (activity.bufferingIndicator != null && activity.currentTimeView != null) {
                    activity.bufferingIndicator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }

                // The title is blanked only while it shows something other than the no_track text,
                // so that placeholder stays after a stop.
                if (activity.statusText != null &&
                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            case Playing:
                activity.updateSeekBar();
                activity.updatePlayPauseButtons(true);
                if (activity.bufferingIndicator != null && activity.currentTimeView != null) {
                    activity.bufferingIndicator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                break;
            case Paused:
                activity.updatePlayPauseButtons(false);
                // Paused starts the buffering indicator, while every other handled state stops it.
                if (activity.bufferingIndicator != null) {
                    activity.bufferingIndicator.start();
                }
                break;
            default:
                break;
            }

            // Redraws every visible row after each state broadcast, including states the switch
            // ignores.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // SEEK_POSITION becomes the seek bar progress directly and is formatted for the
                // clock, so it must use the same units as the maximum that updateSeekBar takes
                // from getDuration.
                final int position = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            }
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");

            // Missing or empty text shows the no_track placeholder, while non-empty text gives way
            // to an empty title when the service is already Stopped and the current title is not
            // that placeholder.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else {

                // Clear the text if the service has already stopped.
                if (activity.audioService != null &&
                    activity.audioService.getState() == PlayerState.Stopped &&
                    activity.statusText != null &&
                    !activity.statusText.equals(activity.getString(R.string.no_track))) {

                    nowPlayingText = "";
                }
            }

            activity.setTrackTitle(nowPlayingText);

        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)) {

        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");

            // A broadcast without a message leaves the title as it was.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
