/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58688$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio58688 activity;

    /**
     * Keeps the activity that onStart passes in.
     */
    public Audio58688$SetRingtoneReceiver(Audio58688 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action);
        }
    }
}
