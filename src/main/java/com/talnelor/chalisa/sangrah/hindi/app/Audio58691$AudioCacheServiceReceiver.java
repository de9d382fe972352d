/*
 * A broadcast receiver with an Audio58691 field whose onReceive returns without acting on any
 * broadcast.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58691$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio58691 audio;

    public void onReceive(Context context, Intent intent) {
    }
}
