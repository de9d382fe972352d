/*
 * Broadcast receiver that takes no action on any intent it gets; onReceive never reads its
 * activity field.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58683$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio58683 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
