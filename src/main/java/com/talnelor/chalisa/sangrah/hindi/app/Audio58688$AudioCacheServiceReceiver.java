/*
 * Receives broadcasts for the list activity; its onReceive body is empty, so nothing changes on
 * delivery.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58688$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio58688 activity;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
    }
}
