/*
 * Receiver registered for the ringtone service's RINGTONE_SET and ERROR broadcasts; it keeps the
 * activity passed to its constructor, and onReceive reads the action without changing any state.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58687$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio58687 activity;

    public Audio58687$SetRingtoneReceiver(Audio58687 audio) {
        super();
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action);
        }
    }
}
