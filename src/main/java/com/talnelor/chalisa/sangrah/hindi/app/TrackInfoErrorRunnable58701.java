/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner activity as the context.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

final class TrackInfoErrorRunnable58701 implements Runnable 
{
	final Audio58701 audio;
	
	TrackInfoErrorRunnable58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	public final void run() 
	{
		audio.removeDialog(3);
    	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
