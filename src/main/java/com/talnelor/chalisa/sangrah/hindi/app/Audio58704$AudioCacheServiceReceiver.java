/*
 * Broadcast receiver that holds an Audio58704 reference field, while its onReceive does nothing
 * with any intent it is given.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58704$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58704 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
