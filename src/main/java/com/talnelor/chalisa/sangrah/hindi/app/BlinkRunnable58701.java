/*
 * Flips the visibility of the owner's current-time view on each run, so repeated runs make it
 * blink.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class BlinkRunnable58701 implements Runnable
{
	final Audio58701 audio;
	
	BlinkRunnable58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	public final void run() 
	{
		//
		// Blink User's Attention
		//
		if(audio.currentTimeView != null)
		{
			// suppressRefresh serves as the blink phase: true shows the view, false hides it, and
			// it flips after each run; a null view leaves it unchanged.
			if(audio.suppressRefresh == true)
			{
				audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
			}
			else
			{
				audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
			}
			
			audio.suppressRefresh = !audio.suppressRefresh;
		}
	}
}
