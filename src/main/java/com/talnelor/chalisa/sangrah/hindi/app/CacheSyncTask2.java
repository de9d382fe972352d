package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes the cache states of the playlist items with the player and
 * cache services, and refreshes the displayed list when anything changed.
 */
final class CacheSyncTask2 extends AsyncTask<Void, Void, Boolean> {

    Audio58690 audio;

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Boolean doInBackground(Void... args) {

        // if we have no playlist or cache service, we can't do anything
        boolean cacheChanged = false;

        // Both the playlist and the cache service are needed; with either missing the task returns
        // false and the list is not refreshed.
        if (audio.playlist != null
                && audio.audioCacheService != null) {

            // find the current network conditions
            boolean cachingEnabled = ConnectivityChecks
                    .isUnmetered();

            // if we have a player service, we can check the active track
            // and use it to update the displayed playlist
            if (audio.audioService != null) {

                // get the current now-playing item
                boolean hasPlayingItem = audio.playlist.isSamePlaylist(audio.audioService
                        .getPlaylist());
                // When the service plays a different list, the empty item stands in so that no
                // local item matches as now playing.
                AudioItem playingItem = (hasPlayingItem ? audio.audioService.getCurrentItem() : AudioItem.empty());
                
                // step through each playlist item
                int playlistSize = audio.playlist.size();
                // Cancellation is checked on every pass so a cancelled sync stops early instead of
                // walking the whole playlist.
                for (int pos = 0; !isCancelled() && pos < playlistSize; pos++) {
                    
                    // get the playlist item
                    AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        String id = item.getUri();
                        
                        // determine if this item is the playing item
                        boolean isNowPlaying = item.isSameAs(playingItem);

                        // first, check for cache item state
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem ci = audio.audioCacheService.getItem(id);
                            
                            // clear a finished item unless it is still
                            // stored locally
                            if (ci.isPlayable()) {
                                // A finished item is kept while its local copy is still in use,
                                // whether or not the device is online.
                                if (!audio.isCached(id)) {
                                    audio.audioCacheService.setPlayable(id, false);
                                    cacheChanged = true;
                                }
                            }

                            // re-request queued items that are not stored
                            // locally, and stop items that are no longer the
                            // one being played
                            CacheState state = ci.getState();
                            // Queued items are requested again only when caching is enabled and
                            // the source is not already local.
                            if (cachingEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    audio.audioCacheService.download(item
                                        .getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING
                                    || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark left on an item that is no longer
                                // the current one is reset to STOPPED.
                                if (!hasPlayingItem || !isNowPlaying) {
                                    audio.audioCacheService.setStatus(id,
                                        CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }
                        
                        // next, if we have a now-playing track, update its
                        // icon
                        if (hasPlayingItem && isNowPlaying) {
                            // This runs after the checks above, so the current item's state is set
                            // last and overrides a STOPPED set earlier in the same pass.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(id,
                                        CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    audio.audioCacheService.setStatus(id,
                                        CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(id,
                                    CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }

            // without a player, only clear the finished items
            } else {
                // Without a player service no item can be current, so only finished items are
                // cleared here.
                int playlistSize = audio.playlist.size();
                for (int pos = 0; !isCancelled() && pos < playlistSize; pos++) {
                    AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        String id = item.getUri();
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem ci = audio.audioCacheService.getItem(id);
                            if (ci.isPlayable()) {
                                if (!audio.isCached(id)) {
                                    audio.audioCacheService.setPlayable(id, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result tells onPostExecute whether the adapter must be refreshed.
        return new Boolean(cacheChanged);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean cacheChanged) {
        // A cancelled task never refreshes the list, even when cache states were changed.
        if (!isCancelled() && cacheChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
    }
}
