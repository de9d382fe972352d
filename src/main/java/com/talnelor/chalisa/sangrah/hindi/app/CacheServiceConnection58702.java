/*
 * Connects the owner to the cache service. On connect it stores the service, sets serviceReady and
 * selects this screen's cache file. On disconnect it clears serviceReady and calls
 * clearPendingTask on the owner.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection58702 implements ServiceConnection
{
	final Audio58702 audio;
	
	CacheServiceConnection58702(Audio58702 audio)
	{
		this.audio = audio;
	}
	
	// Service Connection Callback(s)
	public final void onServiceConnected(ComponentName cn, IBinder service)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    	audio.serviceReady = true;
    	
    	audio.audioCacheService.switchCache("Audio58702_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName cn)
	{
		audio.serviceReady = false;
		
		// Unlike connect, this path does not reset the audioCacheService field itself.
		Audio58702.clearPendingTask(audio);
	}
}
