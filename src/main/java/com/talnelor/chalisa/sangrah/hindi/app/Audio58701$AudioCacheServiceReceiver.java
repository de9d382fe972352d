package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the audio cache service.
 */
public class Audio58701$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58701 activity;
    
	/**
	 * Receives cache broadcasts but takes no action.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
    }
}
