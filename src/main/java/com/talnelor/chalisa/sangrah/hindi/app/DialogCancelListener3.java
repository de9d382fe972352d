/*
 * Clears the Audio58693 activity's showingTrackInfo flag when the dialog it listens to is
 * cancelled.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

	final Audio58693 activity;
	
	DialogCancelListener3(Audio58693 activity) {
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
