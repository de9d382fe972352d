package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Class to update background cache state vector.
 */
final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * Parent activity.
	 */
	Audio58676 audio;
	
	/**
	 * Update state vector in background thread.
	 * 
	 * @param params Task parameters.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// True means at least one cache entry changed, so the list needs redrawing.
		boolean uiChanged = false;
		
		// Check that the playlist and cache service are available.
		if (audio.playlist != null && audio.audioCacheService != null) {
			boolean storageReady = ConnectivityChecks.isStorageReady();
			boolean unmetered = ConnectivityChecks.isUnmetered();

			// Check for the player service being bound.
			if (audio.audioService != null) {
				// The current item is compared only when the service holds the same playlist;
				// otherwise the empty item matches no entry.
				boolean sameList = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

				// Get the current audio item, if the same playlist is loaded.
				AudioItem cachedItem = (sameList ? audio.audioService.getCurrentItem() : AudioItem.empty());

				// Iterate through playlist and do background updates.
				int playlistCount = audio.playlist.size();
				// Checking isCancelled on each pass lets a cancel stop the loop between items.
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String trackName = item.getUri();

					boolean sameItem = item.isSameAs(cachedItem);

					// If the file is cached determine whether to provisionally 
					// invalidate it
					if (audio.audioCacheService.contains(trackName)) {
						CacheItem cacheItem = audio.audioCacheService.getItem(trackName);
						if (cacheItem.isPlayable()) {
							// A valid entry is marked invalid when storage is not ready or when the
							// track is not available.
							boolean available = (storageReady && (audio.isTrackAvailable(trackName))); 
							if (!available) {
								audio.audioCacheService.setPlayable(trackName, false);
								uiChanged = true;
							}
						}

						// If the cache item is queued, request it.
						CacheState cacheItemState = cacheItem.getState();
						// A queued entry is fetched only on an unmetered network and only if
						// it is cacheable and not local.
						if (unmetered && cacheItemState == CacheState.QUEUED) {
							if (item.isCacheable()) {
								if (!item.getType().isLocal()) {      
									audio.audioCacheService.download(item.getUri(), false, false);
								}
							}
						}
						// Handle non-queued cache items from background thread.
						else {
							boolean active = (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING);
							// A playing or streaming state left on an item that is not the current
							// one is reset to stopped.
							if (active && (!sameList || !sameItem)) {
								audio.audioCacheService.setStatus(trackName, CacheState.STOPPED);
								uiChanged = true;
							}
						}
					}

					// If the item is currently being played, then update the 
					// cache to reflect this state.
					if (sameList && (sameItem)) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setStatus(trackName, CacheState.STREAMING);
								uiChanged = true;
							} else {
								audio.audioCacheService.setStatus(trackName, CacheState.PLAYING);
								uiChanged = true;
							}
						} 
						else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(trackName, CacheState.PAUSED);
							uiChanged = true;
						}
					}
				}
			}
			// If the player service is not bound then do basic background cache checks.
			else {   
				// Without the player service, only the validity check runs; play states are left
				// unchanged.
				int playlistCount = audio.playlist.size();
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String trackName = item.getUri();

					if (audio.audioCacheService.contains(trackName)) {
						CacheItem cacheItem = audio.audioCacheService.getItem(trackName);
						if (cacheItem.isPlayable()) {
							boolean available = (storageReady && (audio.isTrackAvailable(trackName))); 
							if (!available) {
								audio.audioCacheService.setPlayable(trackName, false);
								uiChanged = true;
							}
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(uiChanged);
	}
	
	/**
	 * Task complete listener.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// Redraws the list only if something changed and the task was not cancelled.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		return;
	}
	
	/**
	 * Task cancelled listener.
	 */
	@Override
	protected void onCancelled() {	
		return;
	}
}
