/*
 * Seeks the Audio58688 audio service when the user drags the seek bar, and keeps the current-time
 * text in step with the drag.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

final class SeekBarListener2
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio58688 activity;
  
  SeekBarListener2(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set from code arrives with fromUser false and is ignored here.
    if ((fromUser) && (this.activity.audioService != null))
    {
      // Only the seek needs a playing playlist; the label follows the drag either way.
      if (this.activity.isPlaylistPlaying()) {
        this.activity.audioService.seekTo(progress);
      }
      this.activity.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
