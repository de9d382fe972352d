/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, whatever its index.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DialogClickListener58701 implements DialogInterface.OnClickListener
{
	final Audio58701 audio;
	
	DialogClickListener58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
}
