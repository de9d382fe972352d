package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A service connection that binds the activity to the cache service.
 */
final class CacheServiceConnection5 implements ServiceConnection {

    /** The parent activity. */
    final Audio58691 audio;
    
    /**
     * Creates a new connection to manage the cache service for the given
     * activity.
     * 
     * @param audio The parent activity.
     */
    CacheServiceConnection5(Audio58691 audio) {
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ServiceConnection#onServiceConnected(android.content
     * .ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // indicate that the service is bound
        ServiceBinder tempBinder = (ServiceBinder) service;
        // The binder is assumed to be a ServiceBinder holding an AudioCacheService.
        audio.audioCacheService = (AudioCacheService) tempBinder.getService();
        audio.audioServiceAvailable = true;
        
        // make sure the cache file is correctly set
        audio.audioCacheService.switchCache("Audio58691_cache.dat");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag and the reference to the cache service are both cleared.
        audio.audioServiceAvailable = false;
        audio.audioCacheService = null;
    }

}
