/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, registered in
 * Audio58691.onStart; onReceive only compares the action and leaves the activity unchanged for
 * either result.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58691$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio58691 audio;

    public Audio58691$SetRingtoneReceiver(Audio58691 audio) {
        this.audio = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR".equals(action);
        }
    }
}
