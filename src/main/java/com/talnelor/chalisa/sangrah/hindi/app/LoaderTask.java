/*
 * Runs in the background to bring the cache service's flags for Audio58679's playlist in line with
 * storage and playback. It clears the playable flag when storage is not ready or the file is not
 * cached. With a player service it also starts queued downloads, stops stale live states and
 * stamps the current item's status. The audio field must be set before execute, and the list is
 * redrawn only if something changed.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoaderTask extends AsyncTask {
   Audio58679 audio;

   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed;
      if(this.audio.playlist != null && this.audio.cacheService != null) {
         boolean storageAvailable = ConnectivityChecks.isStorageReady();
         boolean downloadAllowed = ConnectivityChecks.isUnmetered();
         if(this.audio.audioService != null) {
            // The service's current item counts only when the service holds this same playlist.
            // Otherwise an empty item is compared instead.
            boolean isActivePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentItem;
            if(isActivePlaylist) {
               currentItem = this.audio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.audio.playlist.size();
            changed = false;

            // isCancelled is checked before each item, so a cancelled pass stops early. Changes
            // already made stay in the cache service.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.audio.cacheService.contains(id)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(id);
                     // The cached flag is cleared unless storage is available and the cached file exists.
                     if(cacheItem.isPlayable() && !(storageAvailable && this.audio.isCached(id))) {
                        this.audio.cacheService.setPlayable(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A QUEUED item that is cacheable and not local is downloaded only when
                     // isUnmetered held. If it did not, the item falls to the else-if, fails it,
                     // and is left QUEUED.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getType().isLocal()) {
                           this.audio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !isCurrent)) {
                        this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This step runs even when contains(id) was false. A player that is neither
                  // playing nor paused leaves the current item's status unchanged.
                  if(isActivePlaylist && isCurrent) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.audio.audioService.isPaused()) {
                        this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            int count = this.audio.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.audio.cacheService.contains(id) && this.audio.cacheService.getItem(id).isPlayable() && !(storageAvailable && this.audio.isCached(id))) {
                     this.audio.cacheService.setPlayable(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // The flag comes back on the UI thread in onPostExecute, which decides whether to redraw.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // If the task was cancelled or nothing changed, the list stays as it is. Otherwise the
      // adapter is only notified, not rebuilt.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
