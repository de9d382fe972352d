/*
 * Receiver the activity registers in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; it keeps the activity it is given but does nothing on receive.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58704$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58704 activity;

	public Audio58704$SetRingtoneReceiver(Audio58704 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
