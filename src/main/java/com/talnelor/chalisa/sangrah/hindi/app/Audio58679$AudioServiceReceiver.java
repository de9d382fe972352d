/*
 * Turns playback broadcasts from the audio service into updates of Audio58679's controls: seek
 * bar, time labels, play and pause buttons, track title and the track list. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds, so playback of another
 * playlist never touches this screen. The receiver keeps no state of its own and reads and writes
 * the activity's package-visible fields directly. The activity creates and registers it in onStart
 * and unregisters it in onStop, so it only acts while the activity is started.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio58679$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58679 activity;
    
    public Audio58679$AudioServiceReceiver(Audio58679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        // Checked once per broadcast; when false, every action below is skipped, including errors
        // and title changes.
        boolean currentPlaylistPlaying = activity.isCurrentPlaylistPlaying();
        if (currentPlaylistPlaying) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                // The STATE extra must hold the exact name of a PlayerState constant: valueOf
                // throws IllegalArgumentException for any other text and NullPointerException when
                // the extra is missing.
                PlayerState state = PlayerState.valueOf(newState);
                switch (state) {
                    case Playing:
                        // Playing re-reads duration and position from the service, shows pause
                        // instead of play, then stops the loading indicator and shows the time
                        // again.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        inlineLoadingIndicator();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the loading indicator; Playing,
                        // Preparing and Stopped all stop it through inlineLoadingIndicator.
                        if (activity.loadingIndicator != null) {
                            activity.loadingIndicator.start();
                        }
                        break;
                    case Preparing:
                        // A new track is being prepared, so the title comes from the service and
                        // the seek bar and elapsed time restart at zero.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        inlineLoadingIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // activity.seekBar is nulled in the activity's onStop and otherwise only
                        // re-found by updateSeekBar, so the stop case looks it up itself before
                        // resetting it.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        inlineLoadingIndicator();
                        // The title is blanked only when it holds something other than the
                        // no-track message; a null title or the no-track message stays as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, including states that match no
                // case above, so rows can pick up the new player state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar sets from the service duration; a missing extra gives 0 and
                    // "0:00"-style text from TimeFormatter.
                    int position = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track message. Non-empty text while the
                // service is Stopped is blanked, unless the current title is null or already the
                // no-track message. Example: title "Track", service Stopped, broadcast "Track"
                // gives an empty title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.no_track);
                }
                else if (activity.audioService != null 
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null 
                            && !activity.statusText.equals(activity.getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)) {
            	// nothing to update on a track change
            }
            else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without the message leaves the
                // title unchanged.
                String msg = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
    
    /**
     * Stops the indicator and makes the current-time view visible only when both exist; if either
     * is null nothing changes.
     */
    private void inlineLoadingIndicator() {
        if (activity.loadingIndicator != null
                && activity.currentTimeView != null) {
            activity.loadingIndicator.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
}
