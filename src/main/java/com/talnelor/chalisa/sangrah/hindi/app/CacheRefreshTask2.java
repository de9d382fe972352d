/*
 * Reconciles the cache service's entry for each playlist item with storage state and playback
 * state on a worker thread, then refreshes the list on the UI thread if anything changed.
 * doInBackground clears playable flags for files no longer available and starts queued downloads
 * when allowed. While the playback service plays this same playlist, it also resets stale playing
 * or streaming entries to STOPPED and copies the service's state onto the current item. The
 * Boolean it returns is what onPostExecute checks before calling notifyDataSetChanged. The
 * constructor leaves audioActivity null, so it must be assigned before the task runs.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{

    /**
     * Both callbacks dereference this without a null check, so it must be set before execute.
     */
    Audio58689 audioActivity;

    CacheRefreshTask2()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Set to true only when an entry's flag or status is written. Download requests alone
        // never set it.
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if (audioActivity.playlist != null && audioActivity.audioCacheService != null)
        {
            // Both checks are taken once before the loop, so a change in storage or network during
            // the scan is seen only on the next run.
            boolean storageReady = ConnectivityChecks.isStorageReady();
            boolean downloadAllowed = ConnectivityChecks.isUnmetered();
            if (audioActivity.audioService != null)
            {
                // The service's current item only counts when it plays this same playlist.
                // Otherwise an empty item stands in as the current one.
                boolean samePlaylist = audioActivity.playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
                int count = audioActivity.playlist.size();
                changed = false;
                // The scan stops early once the task is cancelled. The partial result is then
                // ignored, because onPostExecute checks isCancelled.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audioActivity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String key = audioitem.getUri();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (audioActivity.audioCacheService.contains(key))
                        {
                            CacheItem cacheitem = audioActivity.audioCacheService.getItem(key);
                            // A download flag stays only while storage is ready and the file is
                            // cached; otherwise it is cleared.
                            if (cacheitem.isPlayable() && !(storageReady && Audio58689.isCachedFile(audioActivity, key)))
                            {
                                audioActivity.audioCacheService.setPlayable(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With downloads allowed, queued remote items without offline copies
                            // are downloaded; this path does not set changed.
                            if (downloadAllowed && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isCacheable() && !audioitem.getType().isLocal())
                                {
                                    audioActivity.audioCacheService.download(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                audioActivity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // mirror the service's playback state onto the current item
                        if (samePlaylist && isCurrent)
                        {
                            // Playing takes precedence over paused. If the service is doing
                            // neither, the current item's status is left as it was. These writes
                            // happen even when the cache service had no entry for the key.
                            if (audioActivity.audioService.isPlaying())
                            {
                                if (audioActivity.audioService.isStreaming())
                                {
                                    audioActivity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audioActivity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audioActivity.audioService.isPaused())
                            {
                                audioActivity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a playback service only the playable-flag check runs, and no status is
                // touched.
                int count = audioActivity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audioActivity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String key = audioitem.getUri();
                        if (audioActivity.audioCacheService.contains(key) && audioActivity.audioCacheService.getItem(key).isPlayable() && !(storageReady && Audio58689.isCachedFile(audioActivity, key)))
                        {
                            audioActivity.audioCacheService.setPlayable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // The result is boxed because AsyncTask passes it to onPostExecute as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // A cancelled task or a false result leaves the list untouched.
        if (!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            // A null adapter is skipped, and the list is then not refreshed.
            obj = (BaseAdapter)audioActivity.getListAdapter();
            if (obj != null)
            {
                ((BaseAdapter) (obj)).notifyDataSetChanged();
            }
        }
    }
}
