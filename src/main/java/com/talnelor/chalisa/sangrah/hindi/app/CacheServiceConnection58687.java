/*
 * Ties Audio58687 to the cache service. On connect it stores the service, turns caching on and
 * points the service at this screen's file. On disconnect it turns caching off and drops the track
 * info loader.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service, which keeps this screen's downloads in its own cache file.
 */
final class CacheServiceConnection58687 implements ServiceConnection
{
    final Audio58687 activity;

    CacheServiceConnection58687(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheEnabled = true;
        // Called after cacheEnabled is set, and on every reconnect, so the screen's file is
        // selected again each time.
        this.activity.audioCacheService.switchCache("Audio58687_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The service field keeps its last value; cacheEnabled is the flag that tells whether it
        // may be used.
        this.activity.cacheEnabled = false;
        this.activity.trackInfoLoader = null;
    }
}
