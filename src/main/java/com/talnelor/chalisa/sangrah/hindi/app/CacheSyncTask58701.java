/*
 * Reconciles the cache service's per-file records with the owner's playlist on a background
 * thread, then redraws the list if any record changed. When the audio service is bound,
 * doInBackground also starts queued downloads, resets stale playing or streaming marks and writes
 * the current track's playback state. Without the audio service, only playable flags are
 * corrected. onPostExecute receives the Boolean result on the UI thread. The audio field has no
 * constructor and must be assigned before execute.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask58701 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Every method dereferences this without a null check, so it must be set before the task runs.
	 */
	Audio58701 audio;
	
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		//
		// Enforce Caching Options Algorithm And Sync Audio Files View Listing
		//
		boolean shouldRefresh = false;
		
		//
		// Sync With Audio Service\Sync View 
		//
		if(audio.playlist != null && audio.audioCacheService != null)
		{
			// Cache Options
			boolean allowCaching = ConnectivityChecks.isStorageReady();
			// Both options are read once per run, so a storage or network change during the loop
			// only takes effect on the next run.
			boolean allowAutoDownload = ConnectivityChecks.isUnmetered();
			
			if(audio.audioService != null)
			{
				// Update Playback State
				boolean activePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// When the service holds a different playlist, activePlaylist is false, and that
				// alone makes every row non-current in both state checks below.
				AudioItem currentItem = null;
				
				if(activePlaylist == true)
				{
					currentItem = audio.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				
				int itemCount = audio.playlist.size();
				
				// isCancelled is tested before each item, so a cancel stops the walk between
				// items; the flag gathered up to that point is still returned.
				for(int i = 0; i < itemCount && !this.isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					
					if(item != null)
					{
						String fileName = item.getUri();
						boolean current = item.isSameAs(currentItem);
						
						//
						// Correct Empty Cache Files && Cache Options
						//
						if(audio.audioCacheService.contains(fileName) == true)
						{
							CacheItem existingItem = audio.audioCacheService.getItem(fileName);
							
							// Only playable records are checked, and a record is flipped to
							// unplayable at most once; it stays that way until something else sets
							// it back.
							if(existingItem.isPlayable() == true)
							{
								// A cached flag is cleared when caching is off or when the cached
								// file is missing.
								if(allowCaching == false || audio.isCached(fileName) == false)
								{
									audio.audioCacheService.setPlayable(fileName, false);
									shouldRefresh = true;
								}
							}
							
							//
							// Sync
							//
							CacheState currentState = existingItem.getState();
							
							// Queued items start a download only if auto download is allowed, the
							// item is downloadable and not on the device.
							if(allowAutoDownload == true && currentState == CacheState.QUEUED)
							{
								// A QUEUED record starts a download only for cacheable items whose
								// type is not local; if auto download is off, QUEUED records are
								// left alone.
								if(item.isCacheable() == true)
								{	
									if(item.getType().isLocal() == false)
									{
										audio.audioCacheService.download(item.getUri(), false, false);
									}
								}
							}
							else if(currentState == CacheState.PLAYING || currentState == CacheState.STREAMING)
							{
								// For example, if the service moves from track 2 to track 3, track
								// 2's PLAYING record is no longer current and is reset to STOPPED
								// here.
								if(activePlaylist == false || current == false)
								{
									audio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
									shouldRefresh = true;
								}
							}
						}
						
						//
						// Process Cache State Of Current View, If Track Is Active View
						//
						if(activePlaylist == true && current == true)
						{
							// This block runs whether or not the cache service already had a
							// record for the file, and it sets the status on every pass while
							// playing or paused, so the list is redrawn each time.
							if(audio.audioService.isPlaying() == true)
							{
								if(audio.audioService.isStreaming() == true)
								{
									audio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
								}
								else
								{
									audio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
								}
								
								shouldRefresh = true;
							}
							else if(audio.audioService.isPaused() == true)
							{
								audio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
								shouldRefresh = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a bound audio service there is no current item, so only the
				// playable-flag correction runs.
				int itemCount = audio.playlist.size();
				
				for(int i = 0; i < itemCount  && !this.isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					
					if(item != null)
					{
						String fileName = item.getUri();
						
						//
						// Correct Empty Cache Files && Cache Options
						//
						if(audio.audioCacheService.contains(fileName) == true)
						{
							CacheItem existingItem = audio.audioCacheService.getItem(fileName);
							
							if(existingItem.isPlayable() == true)
							{
								if(allowCaching == false || audio.isCached(fileName) == false)
								{
									audio.audioCacheService.setPlayable(fileName, false);
									shouldRefresh = true;
								}	
							}
						}
					}
				}
			}
		}
		
		// This is false when the playlist or the cache service is null, so onPostExecute then
		// leaves the list alone.
		return new Boolean(shouldRefresh);
	}

	protected final void onCancelled()
	{
		//
		// Nothing To Do
		//
	}

	protected final void onPostExecute(Object result) 
	{
		boolean shouldRefresh = ((Boolean)result).booleanValue();
		
		if(this.isCancelled() == false && shouldRefresh == true)
		{
			// The list is redrawn only when some record changed; a missing adapter skips the
			// redraw.
			BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
			
			if(listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
