/*
 * Translates broadcasts from the file downloader into status changes on the owning service's
 * cache, and re-broadcasts most of them as AudioCache events. Each result is keyed by its source
 * URI and applied only when the cache already holds an entry for it, so broadcasts for unknown
 * URIs leave no trace. DOWNLOADING and DOWNLOADED are forwarded with their target path, CANCELLED
 * only updates the status, and ERROR reports either the downloader's message or a generic error.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent msg) {
        String fromUri;

        String action = msg.getAction();

        // Notify of download in progress
        if ("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI");

            // Reads service.cache directly rather than through the service's null-guarded methods,
            // so it relies on cache being set; onDestroy unregisters this receiver before it nulls
            // cache.
            if (fromUri != null
                    && fromUri.length() > 0
                    && service.cache.contains(fromUri)) {
                String toPath = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH");

                service.cache.setStatus(fromUri,
                        CacheState.DOWNLOADING);

                service.broadcastDownloading(fromUri, toPath);
            }
        }

        if ("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI");

            if (fromUri != null
                    && fromUri.length() > 0
                    && service.cache.contains(fromUri)) {
                String toPath = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH");

                // Marks the entry playable as well as DOWNLOADED; deleteCache is where playable is
                // set back to false for a missing file.
                service.cache.setPlayable(fromUri, true);
                service.cache.setStatus(fromUri,
                        CacheState.DOWNLOADED);

                // Defaults to false when the downloader's broadcast carries no AUTOPLAY extra.
                boolean autoPlay = msg.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);

                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fromUri = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI");

            if (fromUri != null
                    && fromUri.length() > 0
                    && service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri,
                        CacheState.CANCELLED);
            }

        } else if ("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.ERROR".equals(action)) {
            fromUri = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI");

            if (fromUri != null
                    && fromUri.length() > 0
                    && service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri,
                        CacheState.ERROR);

                String errorMessage = msg.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");

                // A non-empty message goes through broadcastFileError, where it travels in the
                // FILE extra of the ERROR broadcast; otherwise FILE is sent empty.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastFileError(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
