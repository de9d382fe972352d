/*
 * Listens for the ringtone service's success and error broadcasts between onStart and onStop;
 * neither branch does anything with them.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58689$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58689 activity;
	
	public Audio58689$SetRingtoneReceiver(Audio58689 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These action strings must match the IntentFilter built in onStart.
		if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update once the ringtone is set
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
