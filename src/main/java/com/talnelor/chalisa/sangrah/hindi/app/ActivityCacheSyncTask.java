/*
 * Checks the cache entries of the activity's playlist from a background thread, marks entries not
 * playable once their files fail the storage check, and starts queued downloads on an unmetered
 * network. When the audio service plays this same playlist, it also moves stale PLAYING or
 * STREAMING rows to STOPPED and writes the live state onto the current row. The Boolean result
 * tells onPostExecute whether to call notifyDataSetChanged on the list adapter. The activity field
 * is read without a null check, so it must be set before execute.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/** Synchronize activity UI with cache service background tasks. */
final class ActivityCacheSyncTask extends AsyncTask {
    /** The current activity instance. */
    Audio58704 activity;
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        // Without a playlist or a bound cache service the pass writes nothing and returns false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both checks are taken once, so all items in this pass are judged against the same
            // conditions.
            final boolean storageReady = ConnectivityChecks.isStorageReady();
            final boolean wifi = ConnectivityChecks.isUnmetered();
            
            if (activity.audioService != null) {
                // Live playback state is applied only when the service plays this same playlist.
                final boolean serviceOnPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                final AudioItem serviceItem = serviceOnPlaylist ? activity.audioService.getCurrentItem() : 
                    AudioItem.empty();
                final int size = activity.playlist.size();
                
                // The loop ends early on cancel, leaving entries before that point already
                // updated.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean serviceItemEquals = item.isSameAs(serviceItem);
                        
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cached = activity.audioCacheService.getItem(key);
                            
                            // A playable entry stays playable only when storage is ready and the
                            // key check passes; otherwise it is marked not playable.
                            if (cached.isPlayable()) {
                                final boolean local = storageReady && Audio58704.isCached(activity, key);
                                
                                if (!local) {
                                    activity.audioCacheService.setPlayable(key, false);
                                    changed = true;
                                }
                            }
                            
                            // The state is taken before this pass writes to the entry, so a
                            // playable flag cleared just above does not affect the branch chosen
                            // here.
                            final CacheState state = cached.getState();
                            
                            // Queued entries are downloaded only on an unmetered connection and
                            // only for cacheable, non-local items; this does not set changed.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: the service moved from item 0 to item 4. Item 0 still
                                // reads STREAMING and is set to STOPPED, while item 4 gets its
                                // live state below.
                                if (!serviceOnPlaylist || !serviceItemEquals) {
                                    activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // This write and the stop above never hit the same item. A paused or
                        // playing current item sets changed on every run, so the list redraws on
                        // each pass while playback continues. An item that is neither playing nor
                        // paused keeps its state.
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
                // With no audio service, only stale playable flags are cleared; states and
                // downloads are left alone.
                final int size = activity.playlist.size();
                
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    
                    if (item != null) {
                        final String key = item.getUri();
                        
                        if (activity.audioCacheService.contains(key)) {
                            final CacheItem cached = activity.audioCacheService.getItem(key);
                            
                            if (cached.isPlayable()) {
                                final boolean local = storageReady && Audio58704.isCached(activity, key);
                                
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
        
        // The result is never null, so the unboxing in onPostExecute is sound.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean changed = (Boolean) result;
        
        // The isCancelled check covers a cancel that arrives after doInBackground finished.
        if (!isCancelled() && changed) {
            final ListAdapter adapter = activity.getListAdapter();
            
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
