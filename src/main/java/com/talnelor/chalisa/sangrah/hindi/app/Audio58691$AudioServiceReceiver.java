/*
 * Turns the player service's broadcasts into updates of the Audio58691 screen. A broadcast is
 * acted on only while isPlaylistActive holds, that is while the service plays the activity's own
 * playlist; otherwise it is dropped. STATE_CHANGED sets the play/pause buttons, the seek bar and
 * the blinking of the current time, then redraws the list. POSITION_CHANGED moves the seek bar and
 * time label, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. Audio58691 registers an
 * instance in onStart and unregisters it in onStop.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58691$AudioServiceReceiver
extends BroadcastReceiver {
    /**
     * The activity whose views and fields (seekBar, statusText, audioService) this receiver writes
     * directly; fixed at construction.
     */
    final Audio58691 audio;

    public Audio58691$AudioServiceReceiver(Audio58691 audio) {
        this.audio = audio;
    }

	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.audio.isPlaylistActive()) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                // The STATE extra must be the exact name of a PlayerState constant, since valueOf
                // throws for null or any other string.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        // Playing: the seek bar is refreshed from the service, the pause button is
                        // shown and startProgressTimer ends any blinking so the time stays
                        // visible.
                        audio.updateSeekBar();
                        this.audio.updatePlayPauseButtons(true);
                        this.audio.startProgressTimer();
                        break;
                    case Stopped:
                        // Stopped: the readouts go to zero, and the title is blanked unless it
                        // already shows the no_track text, so that placeholder survives a stop.
                        this.audio.resetSeekBar();
                        this.audio.updatePlayPauseButtons(false);
                        this.audio.startProgressTimer();
                        if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                            this.audio.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing a new track: the title comes from the service and the position
                        // readouts reset to zero before any POSITION_CHANGED arrives.
                        if (this.audio.audioService != null) {
                            this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
                        }

                        this.audio.updatePlayPauseButtons(true);
                        this.audio.startProgressTimer();
                        if (this.audio.seekBar != null) {
                            this.audio.seekBar.setProgress(0);
                        }

                        this.audio.setCurrentTime("0:00");
                        break;
                    case Paused:
                        // Paused: the play button returns and stopProgressTimer starts the current
                        // time blinking.
                        this.audio.updatePlayPauseButtons(false);
                        this.audio.stopProgressTimer();
                }

                BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.audio.seekBar != null) {
                    // The position is in the units of the seek bar maximum, which updateSeekBar
                    // takes from getDuration; a missing extra reads as 0.
                    int progress = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setCurrentTime(TimeFormatter.format(progress));
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track placeholder; a real text is blanked
                // while the service is stopped unless the title already shows the placeholder, as
                // in the Stopped case.
                if (text == null || text.length() == 0) {
                    text = this.audio.getString(R.string.no_track);
                } else if (this.audio.audioService != null && this.audio.audioService.getState() == PlayerState.Stopped && this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                    text = "";
                }

                this.audio.setTrackTitle(text);
            } else if (!"com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED is matched and skipped above, so of the rest only ERROR changes
                // the screen, and only when it carries a message.
                if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.audio.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
