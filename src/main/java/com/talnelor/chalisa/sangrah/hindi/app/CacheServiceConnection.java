package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class to handle cache service connections.
 */
final class CacheServiceConnection implements ServiceConnection {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	CacheServiceConnection(Audio58676 audio) {
		this.audio = audio;
		
		return;
	}

	/**
	 * Service connected callback.
	 * 
	 * @param name Component class name.
	 * @param service Service binder.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Set before the cache file is switched, so this flag is already true while the switch
        // runs.
        audio.pendingStart = true;
        
        // Each activity class uses its own cache file name.
        audio.audioCacheService.switchCache("Audio58676_cache.dat");
	}

	/**
	 * Service disconnected callback.
	 * 
	 * @param name Component class name.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Losing the cache service clears the start flag and the reference to it.
		audio.pendingStart = false;
		audio.audioCacheService = null;
		
		return;
	}	
}
