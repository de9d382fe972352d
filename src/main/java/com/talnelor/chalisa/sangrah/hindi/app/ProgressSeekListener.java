/*
 * Turns user drags of the seek bar into playback seeks, but only while the activity's playlist is
 * the one playing. The current-time label follows the drag either way.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio58689 audioActivity;

    ProgressSeekListener(Audio58689 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Calls to setProgress from code arrive with fromUser false and are ignored, so
        // timer-driven updates never trigger a seek.
        if (fromUser && audioActivity.audioService != null)
        {
            if (audioActivity.isPlayingPlaylist())
            {
                audioActivity.audioService.seekTo(progress);
            }
            // The label is updated even when no seek was made, because the playlist shown is not
            // the one playing.
            Audio58689.showCurrentTime(audioActivity, Audio58689.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
