/*
 * Broadcast receiver that holds an activity field and has an empty onReceive, so any broadcast
 * that reaches it is dropped.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58687$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio58687 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
