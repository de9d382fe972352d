/*
 * Handles user drags of the seek bar. When the change comes from the user and the audio service is
 * bound, it seeks only if the owner's playlist is the one playing, and it always updates the time
 * text. Programmatic updates, such as those from the progress runnable, pass fromUser false and
 * are ignored.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

final class SeekBarListener58701 implements SeekBar.OnSeekBarChangeListener
{
	final Audio58701 audio;
	
	SeekBarListener58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	//
	// Seek Bar Progress Changed Callback
	//
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(fromUser == true && audio.audioService != null)
		{
			if(audio.isPlayingPlaylist() == true)
			{
				audio.audioService.seekTo(progress);
			}
			
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	//
	// Seek Bar Drag Callback(s)
	//
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
	}
}
