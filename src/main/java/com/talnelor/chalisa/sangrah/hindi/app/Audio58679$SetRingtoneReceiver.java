/*
 * Receiver for ringtone-service outcomes on behalf of Audio58679; the set and error broadcasts are
 * both accepted and ignored, so neither produces any message on screen.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58679$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio58679 activity;
    
    public Audio58679$SetRingtoneReceiver(Audio58679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches are empty, and any other action also falls through without effect.
        String action = intent.getAction(); 
        if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // no action is taken for this broadcast
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action)) {
            // no action is taken for this broadcast
        }
    }
}
