/*
 * Handles the result broadcasts of the cache loader and applies them to the owning
 * AudioCacheService. A LOADED result installs the parcelled cache map as the service's cache and
 * records it as the loaded file, while CANCELLED and ERROR only report the outcome onward; in all
 * three cases the service's loading state is then cleared.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent msg)
	{
		String filename; 
	
		String action = msg.getAction();

		if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			// Results whose filename differs from the load in flight are ignored, so a late reply
			// from a superseded load cannot replace the cache.
			if (filename != null
					&& filename.equals(service.loadingFile))
			{
				service.loadedFile = filename;
				
				service.cache = ((AudioCacheMap)msg.getParcelableExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUDIO_CACHE"));
				
				// Check if a cache switch is pending
				if (filename.equals(service.pendingFile))
				{
					service.pendingFile = "";
				}
				
				// The freshly unparcelled map gets its own listener here; the listener attached in
				// onCreate belonged to the map this one replaces.
				service.cache.setListener(new CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver.this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			if (filename != null
					&& filename.equals(service.loadingFile))
			{
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			if (filename != null
					&& filename.equals(service.loadingFile))
			{
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
		
	}
}
