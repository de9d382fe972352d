/*
 * Removes dialog 3 from the Audio58693 activity and shows a long toast saying the track info could
 * not be fetched.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

	final Audio58693 activity;
	
	TrackInfoErrorRunnable3(Audio58693 activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
