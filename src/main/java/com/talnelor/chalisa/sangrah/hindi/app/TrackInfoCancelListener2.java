/*
 * Cancels the Audio58693 activity's running track-info task when its dialog is cancelled, drops
 * the pending item and removes dialog 3.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio58693 activity;
	
	TrackInfoCancelListener2(Audio58693 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling does nothing.
		if (activity.infoTask != null) {
			// cancel(true) also allows the running thread to be interrupted.
			activity.infoTask.cancel(true);
			activity.pendingTrackInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
