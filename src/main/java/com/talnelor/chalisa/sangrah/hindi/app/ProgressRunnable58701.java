/*
 * Copies the audio service's position into the seek bar and elapsed-time text. It reposts the
 * owner's seekUpdater one second later only while the service reports playing.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ProgressRunnable58701 implements Runnable
{
	final Audio58701 audio;
	
	ProgressRunnable58701(Audio58701 audio)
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
				
				// A position of -1 is still passed to setProgress, but the text shows "0:00"
				// instead of a formatted time.
				if(pos != -1)
				{
					audio.seekBar.setProgress(pos);
					audio.setCurrentTimeText(TimeFormatter.format(pos));
				}
				else
				{
					audio.seekBar.setProgress(pos);
					audio.setCurrentTimeText("0:00");
				}
				
				if(audio.audioService.isPlaying() == true)
				{
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);
				}
			}
		}
	}
}
