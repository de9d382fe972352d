/*
 * Toggles the owner's current-time view between visible and invisible on each run, so repeated
 * runs produce a blink.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class BlinkRunnable58702 implements Runnable
{
	final Audio58702 audio;
	
	BlinkRunnable58702(Audio58702 audio)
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
			// blinkVisible picks the visibility applied now and is then inverted for the next run;
			// nothing changes while the view is null.
			if(audio.blinkVisible == true)
			{
				audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
			}
			else
			{
				audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
			}
			
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
