/*
 * Clears the Audio58693 activity's showingTrackInfo flag when any button of its dialog is clicked.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Audio58693 activity;
	
	DialogClickListener2(Audio58693 activity) {
		this.activity = activity;
	}

	/**
	 * The which argument is ignored, so every button has the same effect.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
