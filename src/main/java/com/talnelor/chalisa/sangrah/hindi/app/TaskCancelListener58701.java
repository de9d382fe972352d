/*
 * When the dialog is cancelled, cancels the pending track-info loader with interruption allowed,
 * drops the loader and item references and removes dialog 3. It does nothing if no loader is
 * pending.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class TaskCancelListener58701 implements DialogInterface.OnCancelListener
{
	final Audio58701 audio;
	
	TaskCancelListener58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	public final void onCancel(DialogInterface dialog) 
	{
		if(audio.trackInfoLoader != null)
		{
			audio.trackInfoLoader.cancel(true);
			audio.trackInfoLoader = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
