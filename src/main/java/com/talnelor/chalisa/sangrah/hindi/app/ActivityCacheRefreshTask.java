/*
 * Runs on a background thread to bring each playlist item's cache entry in line with storage,
 * network and the audio service, then redraws the list on the main thread if anything was written.
 * doInBackground reads activity.playlist, activity.audioCacheService and activity.audioService,
 * and writes playable flags and states through the cache service. It returns whether any such
 * write happened, and onPostExecute uses that to call notifyDataSetChanged. The activity field
 * must be assigned before execute, because doInBackground dereferences it without a check.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/** Refreshes the cache data on the list. */
final class ActivityCacheRefreshTask extends AsyncTask {
    /** The current activity instance. */
    Audio58702 activity;
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both checks run once per pass, so every item in this pass sees the same storage and
            // network state.
            final boolean storageReady = ConnectivityChecks.isStorageReady();
            final boolean wifi = ConnectivityChecks.isUnmetered();
            
            if (activity.audioService != null) {
                final boolean serviceOnPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service plays another playlist, serviceItem is AudioItem.empty(), and
                // the later checks also require serviceOnPlaylist, so no row counts as the current
                // one.
                final AudioItem serviceItem = serviceOnPlaylist ? activity.audioService.getCurrentItem() : 
                    AudioItem.empty();
                final int size = activity.playlist.size();
                
                // isCancelled is tested before each item, so a cancel stops the sweep midway and
                // writes already made to earlier items stay.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean serviceItemEquals = item.isSameAs(serviceItem);
                        
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cached = activity.audioCacheService.getItem(key);
                            
                            // A playable entry stays playable only when storage is ready and the
                            // check on its key passes; otherwise it is marked not playable.
                            if (cached.isPlayable()) {
                                final boolean local = storageReady && Audio58702.isCached(activity, key);
                                
                                if (!local) {
                                    activity.audioCacheService.setPlayable(key, false);
                                    changed = true;
                                }
                            }
                            
                            final CacheState state = cached.getState();
                            
                            // Queued entries start downloading only on an unmetered connection,
                            // and only for cacheable items that are not local; starting a download
                            // does not set changed.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: the service moves from item 1 to item 3. Item 1 still
                                // reads PLAYING and is set to STOPPED here, while item 3 is
                                // updated below.
                                if (!serviceOnPlaylist || !serviceItemEquals) {
                                    activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // This branch and the stop above exclude each other, so the current item
                        // is never stopped and then restored in one pass. changed is set whenever
                        // it plays or is paused, so the list redraws on every run during playback.
                        if (serviceOnPlaylist && serviceItemEquals) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the playable check runs: no downloads start and no
                // states change.
                final int size = activity.playlist.size();
                
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    
                    if (item != null) {
                        final String key = item.getUri();
                        
                        if (activity.audioCacheService.contains(key)) {
                            final CacheItem cached = activity.audioCacheService.getItem(key);
                            
                            if (cached.isPlayable()) {
                                final boolean local = storageReady && Audio58702.isCached(activity, key);
                                
                                if (!local) {
                                    activity.audioCacheService.setPlayable(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // The only return is a new Boolean, so the unboxing in onPostExecute never meets null.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean changed = (Boolean) result;
        
        // Skips the redraw if the task was canceled after doInBackground returned.
        if (!isCancelled() && changed) {
            // The adapter is cast to BaseAdapter, so the list must use one; a null adapter is
            // skipped.
            final ListAdapter adapter = activity.getListAdapter();
            
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
