/*
 * Handles the result broadcasts of the cache saver for the owning AudioCacheService. Whatever the
 * outcome, a result for the file being saved is reported onward and the saving state is cleared.
 * Any switch queued by switchCache then proceeds by loading the pending file.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent msg)
	{
		String filename; 
	
		String action = msg.getAction();

		if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			if (filename != null
					&& filename.equals(service.savingFile))
			{
				service.broadcastSaved(filename);
				
				service.saving = false;
				service.savingFile = "";
				
				// Check if a cache switch is pending
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					service.loadCache(service.pendingFile);
					// loadCache already clears pendingFile when it starts that load; this also
					// clears it when loadCache returns early, such as when the same file is
					// already loading.
					service.pendingFile = "";
				}
			}
		}
		else if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			if (filename != null
					&& filename.equals(service.savingFile))
			{
				service.broadcastCancelled(filename);
				
				service.saving = false;
				service.savingFile = "";
				
				// Check if a cache switch is pending
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}

			}
		}
		else if ("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			filename = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
			
			if (filename != null
					&& filename.equals(service.savingFile))
			{
				service.broadcastError();
				
				service.saving = false;
				service.savingFile = "";
				
				// Check if a cache switch is pending
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
		
	}
}
