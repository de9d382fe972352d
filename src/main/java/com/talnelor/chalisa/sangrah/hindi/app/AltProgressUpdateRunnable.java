/*
 * Copies the audio service's playback position into the Audio58689 seek bar and time label. While
 * the service reports playing, it posts seekBarUpdater again after one second, so updates stop
 * once playback stops.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class AltProgressUpdateRunnable
  implements Runnable
{
  final Audio58689 activity;
  
  AltProgressUpdateRunnable(Audio58689 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      int i;
      if (this.activity.seekBar != null)
      {
        i = this.activity.audioService.getPosition();
        // For a position of -1 the label reads 0:00, but the seek bar is still given -1.
        if (i != -1)
        {
          this.activity.seekBar.setProgress(i);
          Audio58689.showCurrentTime(this.activity, Audio58689.formatTime(i));
        }
        else
        {
          this.activity.seekBar.setProgress(i);
          Audio58689.showCurrentTime(this.activity, "0:00");
        }
        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
        }
      }
    }
  }
}
