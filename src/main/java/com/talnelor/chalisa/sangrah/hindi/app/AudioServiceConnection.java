/*
 * Connects an Audio58683 screen to the player service. On connect it stores the service, sets
 * serviceConnected and updates the seek bar. If the screen has a playlist, it matches that
 * playlist with the service's. The shuffle and repeat indicators are then refreshed. The cache
 * service is bound last, once audioService is already set.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio58683 audio;

    AudioServiceConnection(final Audio58683 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A paused player starts the buffering indicator as soon as the connection is made. Other
        // states leave the indicator alone.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.bufferingIndicator.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist takes the else branch. A non-empty one that
            // isSamePlaylist rejects is neither adopted nor replaced.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the playlist the service is already holding
                if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setPlayOrder(this.audio.getPlaylistMode());
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlayOrder(this.audio.getPlaylistMode());
            }
            // initialLoad makes the list adapter refresh run only once, on the first connection
            // that has a playlist.
            if (this.audio.initialLoad) {
                this.audio.refreshListAdapter(this.audio.getListView());
                this.audio.initialLoad = false;
            }
        }
        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
        // The cache service is bound once the player service is.
        this.audio.bindService(new Intent(this.audio, AudioCacheService.class), this.audio.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared here; the audioService field keeps its value.
        this.audio.serviceConnected = false;
    }
}
