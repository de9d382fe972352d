/*
 * Syncs the seek bar and the time label with the service's playback position. It reposts every
 * second while the service is playing, so the updates stop by themselves once playback stops.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Audio58690 audioActivity;

    ProgressUpdateRunnable2(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void run()
    {
        if (audioActivity.audioService != null)
        {
            if (audioActivity.seekBar != null)
            {
                int position = audioActivity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // rather than a formatted -1.
                if (position != -1)
                {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTimeText("0:00");
                }
                if (audioActivity.audioService.isPlaying())
                {
                    // The activity's seekUpdateRunnable field is what gets posted, so the loop
                    // continues through whatever runnable that field holds.
                    audioActivity.seekBar.postDelayed(audioActivity.seekUpdateRunnable, 1000L);
                }
            }
        }
    }
}
