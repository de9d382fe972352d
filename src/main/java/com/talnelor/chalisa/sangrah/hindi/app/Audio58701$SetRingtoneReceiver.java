/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it holds; it
 * matches the action against both, and neither branch takes any action.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class to handle callbacks from ringtone changes.
 */
public class Audio58701$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58701 activity;
	public Audio58701$SetRingtoneReceiver(Audio58701 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

			if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action)) {
			}
	}
}
