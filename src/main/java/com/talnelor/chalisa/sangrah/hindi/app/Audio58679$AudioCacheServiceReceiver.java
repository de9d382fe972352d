/*
 * Receiver tied to Audio58679 that accepts cache-service broadcasts and takes no action on any of
 * them.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58679$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio58679 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }    
}
