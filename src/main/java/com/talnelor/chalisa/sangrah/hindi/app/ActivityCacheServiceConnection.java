package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection for the cache service. */
final class ActivityCacheServiceConnection implements ServiceConnection {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityCacheServiceConnection(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The flag is set before the cache switch, so it is already true if the switch call runs
        // other code that checks it.
        activity.cacheServiceBound = true;
        // Each activity uses its own cache file name, so caches from different screens stay
        // separate.
        activity.audioCacheService.switchCache("Audio58704_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        // The cache store is cleared on disconnect, so it does not keep using a cache service that
        // is gone.
        Audio58704.clearPendingTask(activity);
    }
}
