/*
 * Connects the owner to the cache service. On connect it stores the service, sets
 * cacheServiceConnected and selects this screen's cache file. On disconnect it clears the flag and
 * the reference.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection58701 implements ServiceConnection
{
	final Audio58701 audio;
	
	CacheServiceConnection58701(Audio58701 audio)
	{
		this.audio = audio;
	}
	
	// Service Connection Callback(s)
	public final void onServiceConnected(ComponentName cn, IBinder service)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    	audio.cacheServiceConnected = true;
    	
    	// This call must come after the field is assigned, since it goes through that field.
    	audio.audioCacheService.switchCache("Audio58701_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName cn)
	{
		audio.cacheServiceConnected = false;
		
		audio.audioCacheService = null;
	}
}
