/*
 * Resets showingTrackInfo on the owner whenever the dialog it is attached to is cancelled rather
 * than closed with a button.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class PlaybackCancelListener58702 implements DialogInterface.OnCancelListener
{
	final Audio58702 audio;
	
	PlaybackCancelListener58702(Audio58702 audio)
	{
		this.audio = audio;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
