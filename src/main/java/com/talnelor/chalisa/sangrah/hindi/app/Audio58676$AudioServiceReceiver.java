package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58676$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Used only between registration in the activity's onStart and removal in its onStop.
     */
    final Audio58676 activity;
    
    public Audio58676$AudioServiceReceiver(Audio58676 activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Every broadcast of the service playing this activity's playlist brings the controls and the
     * list in line with it; an error message takes the place of the title.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while no service is bound or it holds another playlist, so this
        // screen keeps its own controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(intent.getAction())) {
                activity.setTrackTitle(intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE"));
            }
            else {
                // Every other action, including state and position changes, refreshes the seek
                // bar, times and title.
                activity.updateSeekBar();
            }
            ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        }
    }
}
