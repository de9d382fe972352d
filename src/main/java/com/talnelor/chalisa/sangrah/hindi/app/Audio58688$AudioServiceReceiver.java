/*
 * Turns playback broadcasts from the audio service into updates of the list activity's title, seek
 * bar, time texts, play and pause buttons and ticker. Every broadcast is ignored unless
 * isPlaylistPlaying reports that the service holds this activity's playlist, so playback started
 * from another screen leaves this one alone. State changes adjust several controls and then redraw
 * the list rows, while position, now-playing text and error broadcasts touch only their own views.
 * The activity creates and registers it in onStart and unregisters it in onStop.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio58688$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Writes straight into the activity's package-private fields and calls its helpers, so those
     * members must stay visible within the package.
     */
    final Audio58688 activity;

    public Audio58688$AudioServiceReceiver(Audio58688 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (activity.isPlaylistPlaying())
        {
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                // The STATE extra must be the exact name of a PlayerState constant, because
                // valueOf throws for any other string.
                PlayerState playerState = PlayerState.valueOf(stateName);
                switch (playerState)
                {
                    // A new track is loading: show its title, switch to the pause button, and
                    // reset the seek bar and current time to the start.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayControls(true);
                        if (activity.ticker != null && activity.currentTimeView != null)
                        {
                            activity.ticker.stop();
                            // Once the ticker stops, the current-time view is made visible again.
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and
                        // schedules the next progress update.
                        activity.updateSeekBar();
                        activity.updatePlayControls(true);
                        if (activity.ticker != null && activity.currentTimeView != null)
                        {
                            activity.ticker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayControls(false);
                        if (activity.ticker != null)
                        {
                            // Only the paused state starts the ticker; the Preparing, Playing and
                            // Stopped branches all stop it.
                            activity.ticker.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears the cached seekBar, so it is looked up again before its
                        // progress is reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayControls(false);
                        if (activity.ticker != null && activity.currentTimeView != null)
                        {
                            activity.ticker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title after a stop, but keeps the no-track text if that is
                        // what is already shown.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // Rows are redrawn after every state change so that they reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // Position defaults to 0 when the extra is missing, and the same value drives
                    // both the bar and the formatted time text.
                    int seekPosition = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String newTitle = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string; a non-empty title that
                // arrives while the service is stopped and a real title is showing is blanked
                // instead, which matches the Stopped branch above.
                if (newTitle == null || newTitle.length() == 0)
                    newTitle = activity.getString(R.string.no_track);
                else if (activity.audioService != null
                                && activity.audioService.getState() == PlayerState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    newTitle = "";
                }
                activity.setTrackTitle(newTitle);
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no handling here.
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
