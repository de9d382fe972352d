/*
 * Binds the Audio58693 activity to its cache service: on connect it stores the service reference,
 * raises audioCacheBound and selects the named cache file, and on disconnect it clears both again.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

	final Audio58693 activity;

	CacheServiceConnection6(Audio58693 audio) {
		this.activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		// The binder must be a ServiceBinder whose getService returns an AudioCacheService, or the
		// cast throws ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)serviceBinder).getService();
		activity.audioCacheBound = true;
		
		// Runs after the reference is stored, so the service it selects the cache on is the one
		// the activity now holds.
		activity.audioCacheService.switchCache("Audio58693_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName className) {
		activity.audioCacheBound = false;
		activity.audioCacheService = null;
	}
}
