/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, for example with the back
 * key, instead of closed with a button.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class PlaybackCancelListener58701 implements DialogInterface.OnCancelListener
{
	final Audio58701 audio;
	
	PlaybackCancelListener58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
