/*
 * Applies the results that Audio58691_PlaylistManager broadcasts to the Audio58691 screen.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's static current playlist as the
 * activity's playlist, give it the repeat mode and play order stored in preferences, pass it to
 * the player service and redraw the list and indicators; only the loaded case also saves it and
 * refreshes the seek bar. PLAYLIST_NOT_LOADED starts an expansion, whose outcome comes back later
 * as PLAYLIST_EXPANDED or ERROR. PLAYLIST_SAVED is ignored, and ERROR only hides the refresh
 * spinner after a failed expansion.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58691$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58691 audio;

    public Audio58691$PlaylistManagerReceiver(Audio58691 audio) {
        this.audio = audio;
    }

    public void onReceive(Context context, Intent intent) {
        boolean changeTrack = false;
        String action = intent.getAction();
        RepeatMode repeatMode;
        PlayOrder playOrder;
        Playlist newPlaylist;
        if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Decided before the playlist field is replaced: the service is switched over only if
            // it holds no playlist or the one being replaced.
            changeTrack = false;
            if (this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist))) {
                changeTrack = true;
            }

            // Modes come from the stored preferences through the activity, so the loaded playlist
            // takes the current shuffle and repeat choices.
            repeatMode = this.audio.getRepeatMode();
            playOrder = this.audio.getPlayOrder();
            newPlaylist = Audio58691_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.audio.playlist = newPlaylist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlayOrder(playOrder);
                this.audio.applyPlaylist(this.audio.playlist);
                this.audio.updateList(this.audio.getListView());
                this.audio.refreshIndicators();
                this.audio.savePlaylist();
                // changeTrack can only be true when audioService was non-null, so these calls
                // never meet a null service.
                if (changeTrack) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }

                this.audio.updateSeekBar();
                // A paused player gets its blinking current time back after the reload.
                if (this.audio.audioService != null && this.audio.isPlaylistActive() && this.audio.audioService.getState() == PlayerState.Paused) {
                    this.audio.stopProgressTimer();
                }
            }
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so the list is built again from the resource
            // arrays.
            this.audio.expandPlaylist();
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            changeTrack = false;
            if (this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist))) {
                changeTrack = true;
            }

            repeatMode = this.audio.getRepeatMode();
            playOrder = this.audio.getPlayOrder();
            newPlaylist = Audio58691_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.audio.playlist = newPlaylist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlayOrder(playOrder);
                this.audio.applyPlaylist(this.audio.playlist);
                this.audio.updateList(this.audio.getListView());
                this.audio.refreshIndicators();
                if (changeTrack) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }
            }

            // The spinner shown by expandPlaylist is hidden whether or not a playlist came back.
            this.audio.hideRefreshProgress();
        } else if (!"com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.ERROR".equals(action)) {
                String pms = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
                if (pms != null) {
                    // The STATUS extra must name a PlaylistStatus constant; statuses other than
                    // ERROR_EXPANDING change nothing.
                    PlaylistStatus pls = PlaylistStatus.valueOf(pms);
                    switch (pls) {
                        case ERROR_EXPANDING:
                            this.audio.hideRefreshProgress();
                            break;
                    }
                }
            }
        }

    }
}
