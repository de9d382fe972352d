/*
 * Keeps the activity's reference to the audio cache service. On connect it stores the service,
 * marks it bound and switches the service to this activity's cache file. On disconnect it clears
 * both the flag and the reference.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
    implements ServiceConnection
{

    final Audio58690 audioActivity;

    CacheServiceConnection4(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audioActivity.bound = true;
        // Runs on every connect, so the service is pointed at this activity's cache file again
        // after each rebind.
        audioActivity.audioCacheService.switchCache("Audio58690_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // On disconnect the reference to the cache service is dropped.
        audioActivity.bound = false;
        audioActivity.audioCacheService = null;
    }
}
