/*
 * Scans the Audio58693 activity's playlist on a background thread and brings each cache entry in
 * the cache service in line with storage, network and player state. It refreshes the list on the
 * UI thread only when something changed. doInBackground reads the activity's playlist and both
 * service fields and returns a Boolean, and onPostExecute turns a true result into
 * notifyDataSetChanged. The activity field has no constructor and must be set before execute.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTaskAlt extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Must be assigned before the task runs; doInBackground dereferences it at once.
	 */
	Audio58693 activity;
	
	/**
	 * Left empty, so cancelling the task skips the list refresh entirely.
	 */
	protected final void onCancelled() {
		return;
	}
	
	protected final Object doInBackground(Object... args) {
		boolean updateListView = false;
		boolean activePlaylist = false;
		boolean currentItem = false;
		boolean downloadAllowed = false;
		boolean cacheAllowed = false;
		
		// Missing playlist or cache service ends the pass with false, which leaves the list
		// untouched.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return new Boolean(false);
		}
		
		// Storage and network are sampled once, so one pass treats all items alike even if
		// conditions change mid-loop.
		cacheAllowed = ConnectivityChecks.isStorageReady();
		downloadAllowed = ConnectivityChecks.isUnmetered();
		
		if (activity.audioService != null) {
			// Decides whether any item here can be the player's current item.
			activePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			
			AudioItem active;
			if (activePlaylist) {
				active = activity.audioService.getCurrentItem();
			} else {
				// For a playlist that is not playing, the placeholder item decides currentItem
				// through isSameAs.
				active = AudioItem.empty();
			}
			
			int size = activity.playlist.size();
			AudioItem item;
			String url;
			// Cancellation is checked before each item, so a cancel stops the scan partway.
			for (int i = 0; i < size && !isCancelled(); i++) {
				item = activity.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				
				url = item.getUri();
				currentItem = item.isSameAs(active);
				
				if (activity.audioCacheService.contains(url)) {
					CacheItem cacheItem = activity.audioCacheService.getItem(url);
					// A playable flag is cleared when caching is not allowed, or when the cached
					// file is missing.
					if (cacheItem.isPlayable() && (!cacheAllowed || !activity.isTrackCached(url))) {
						activity.audioCacheService.setPlayable(url, false);
						updateListView = true;
					}
					
					CacheState cacheItemState = cacheItem.getState();
					if (downloadAllowed && cacheItemState == CacheState.QUEUED) {
						// Unlike the playable check above, this needs a cacheable item whose file
						// the activity does not already report as cached, and the network must be
						// unmetered. A queued entry on a metered network goes to the else branch.
						if (item.isCacheable() && !activity.isTrackCached(url)) {
							activity.audioCacheService.download(item.getUri(), false, false);
						}
					} else {
						if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING) {
							// A stale PLAYING or STREAMING mark on any item that is not the
							// current one in the playing list is reset to STOPPED.
							if (!activePlaylist || !currentItem) {
								activity.audioCacheService.setStatus(url, CacheState.STOPPED);
								updateListView = true;
							}
						}
					}
				}
				
				// Checked even when the URL has no cache entry; the status is written on every
				// pass while the item plays or is paused, so such passes always ask for a refresh.
				if (activePlaylist && currentItem) {
					if (activity.audioService.isPlaying()) {
						if (activity.audioService.isStreaming()) {
							activity.audioCacheService.setStatus(url, CacheState.STREAMING);
							updateListView = true;
						} else {
							activity.audioCacheService.setStatus(url, CacheState.PLAYING);
							updateListView = true;
						}
					} else if (activity.audioService.isPaused()) {
						activity.audioCacheService.setStatus(url, CacheState.PAUSED);
						updateListView = true;
					}
				}
			}
		} else {
			// Without a player service the pass only drops playable flags whose file or storage is
			// gone.
			int size = activity.playlist.size();
			AudioItem item;
			String url;
			for (int i = 0; i < size && !isCancelled(); i++) {
				item = activity.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				
				url = item.getUri();
				if (activity.audioCacheService.contains(url)) {
					CacheItem cacheItem = activity.audioCacheService.getItem(url);
					if (cacheItem.isPlayable() && (!cacheAllowed || !activity.isTrackCached(url))) {
						activity.audioCacheService.setPlayable(url, false);
						updateListView = true;
					}
				}
			}
		}
		
		return new Boolean(updateListView);
	}
	
	protected final void onPostExecute(Object _result) {
		Boolean result = (Boolean)_result;
		// Refreshes only on a true result for a task that was not cancelled; a null adapter is
		// skipped.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
