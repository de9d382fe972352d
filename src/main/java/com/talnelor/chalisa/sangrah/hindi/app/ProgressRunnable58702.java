/*
 * Updates the seek bar and current-time display from the service position. While the service is
 * playing, it schedules the owner's seekUpdater again after 1000 ms.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ProgressRunnable58702 implements Runnable
{
	final Audio58702 audio;
	
	ProgressRunnable58702(Audio58702 audio)
	{
		this.audio = audio;
	}
	
	public final void run() 
	{
		if(audio.audioService != null)
		{
			if(audio.seekBar != null)
			{
				int pos = audio.audioService.getPosition();
				
				// When the position is -1, the bar still receives -1, but the text is fixed at
				// "0:00" instead of being formatted.
				if(pos != -1)
				{
					audio.seekBar.setProgress(pos);
					Audio58702.showCurrentTime(audio, Audio58702.formatTime(pos));
				}
				else
				{
					audio.seekBar.setProgress(pos);
					Audio58702.showCurrentTime(audio, "0:00");
				}
				
				if(audio.audioService.isPlaying() == true)
				{
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);
				}
			}
		}
	}
}
