/*
 * Reads the screen's playlist, its cache service and its player service on a background thread,
 * changing cache entries as it goes. The Boolean result tells onPostExecute on the main thread
 * whether the list must be redrawn.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio58683's twin of LoaderTask: walks the playlist in the background, aligns the cache flags
 * and states with playback and the files on disk, and redraws the list when anything changed.
 */
final class CacheTask extends AsyncTask<Void, Void, Boolean> {
   Audio58683 audio;

   @Override
   protected final Boolean doInBackground(Void... params) {
      AudioCacheService cache = this.audio.audioCacheService;
      if(this.audio.playlist == null || cache == null) {
         // With no playlist or no bound cache service there is nothing to check, and FALSE leaves
         // the list as it is.
         return Boolean.FALSE;
      }
      // Storage and network are checked once per run rather than once per track.
      boolean storageAvailable = ConnectivityChecks.isStorageReady();
      boolean downloadAllowed = ConnectivityChecks.isUnmetered();
      AudioService service = this.audio.audioService;
      boolean isActivePlaylist = service != null && this.audio.playlist.isSamePlaylist(service.getPlaylist());
      // For a playlist the player is not holding, AudioItem.empty() matches no track, so isCurrent
      // is false throughout.
      AudioItem currentItem = isActivePlaylist ? service.getCurrentItem() : AudioItem.empty();
      boolean changed = false;
      // Cancelling stops the walk part way; changes already made to the cache stay.
      for(int i = 0; i < this.audio.playlist.size() && !this.isCancelled(); ++i) {
         AudioItem item = this.audio.playlist.getItem(i);
         if(item == null) {
            continue;
         }
         String id = item.getUri();
         boolean isCurrent = item.isSameAs(currentItem);
         if(cache.contains(id)) {
            CacheItem cacheItem = cache.getItem(id);
            // A playable entry loses its flag when storage is not mounted or the screen finds no
            // cached file.
            if(cacheItem.isPlayable() && !(storageAvailable && this.audio.isTrackCached(id))) {
               cache.setPlayable(id, false);
               changed = true;
            }
            CacheState state = cacheItem.getState();
            // Starting a queued download does not set changed. A QUEUED entry is not checked for a
            // stale PLAYING or STREAMING state in the same pass.
            if(downloadAllowed && state == CacheState.QUEUED) {
               if(item.isCacheable() && !item.getType().isLocal()) {
                  cache.download(id, false, false);
               }
            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !isCurrent)) {
               cache.setStatus(id, CacheState.STOPPED);
               changed = true;
            }
         }
         // While the player is active this sets changed on every run, so the list is redrawn each
         // time. For example, paused gives PAUSED, and playing from a URL gives STREAMING.
         if(isActivePlaylist && isCurrent && (service.isPlaying() || service.isPaused())) {
            cache.setStatus(id, !service.isPlaying() ? CacheState.PAUSED : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
            changed = true;
         }
      }
      return Boolean.valueOf(changed);
   }

   @Override
   protected final void onPostExecute(Boolean changed) {
      // A cancelled task skips the redraw even when entries were changed.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }
   }
}
