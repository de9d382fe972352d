/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by Audio58683
 * in onStart; onReceive takes no action on either result.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58683$SetRingtoneReceiver extends BroadcastReceiver {
     final Audio58683 activity;

     public Audio58683$SetRingtoneReceiver(Audio58683 activity) {
         super();
         this.activity = activity;
     }

     @Override
     public void onReceive(Context context, Intent intent) {
         // Ringtone results need no handling here.
     }
}
