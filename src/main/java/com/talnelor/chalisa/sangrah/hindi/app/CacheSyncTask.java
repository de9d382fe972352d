/*
 * Brings the cache service's records for each Audio58688 playlist item in line with storage,
 * network and playback state, working in the background. It then refreshes the list on the UI
 * thread if anything changed. Every item known to the cache loses its playable flag when storage
 * is not ready or the file is not cached. With an audio service bound, it also starts downloads
 * for queued items when online, marks stale playing or streaming entries as stopped, and sets the
 * current item's status from the player. The activity field must be non-null before execute.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask
  extends AsyncTask
{
  Audio58688 activity;
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service there is nothing to sync, and the result is false.
    if ((this.activity.playlist != null) && (this.activity.cacheService != null))
    {
      boolean storageReady = ConnectivityChecks.isStorageReady();
      boolean online = ConnectivityChecks.isConnected();
      if (this.activity.audioService != null)
      {
        boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        // When the service plays another playlist, AudioItem.empty() is used as the current item.
        // The status updates below also require samePlaylist, so they skip every entry in that
        // case.
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        changed = false;
        // Checking isCancelled on each step lets a cancelled task stop between items.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.activity.cacheService.contains(url))
            {
              CacheItem cacheItem = this.activity.cacheService.getItem(url);
              // An entry marked playable is downgraded unless storage is ready and the file is
              // cached. For example, with storage not ready, every playable entry becomes
              // unplayable.
              if ((cacheItem.isPlayable()) && (!(storageReady && this.activity.isCached(url))))
              {
                this.activity.cacheService.setPlayable(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Queued items are downloaded only when online, and only if the item is cacheable
              // and not of a local type.
              if ((online) && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getType().isLocal())) {
                  this.activity.cacheService.download(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // An entry still marked playing or streaming that is not the service's current
                // item is reset to stopped.
                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's status follows the player: streaming or playing while it plays,
            // paused when paused, and unchanged otherwise. This runs whether or not the cache
            // already held the entry.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service, only the playable flags are corrected; statuses and downloads
        // are left alone.
        int count = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.activity.cacheService.contains(url)) && (this.activity.cacheService.getItem(url).isPlayable()) && (
              !(storageReady && this.activity.isCached(url))))
            {
              this.activity.cacheService.setPlayable(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter is refreshed only if the task was not cancelled and at least one cache entry
    // changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
