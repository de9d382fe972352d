/*
 * Reacts to the playlist manager's broadcasts for Audio58679. A loaded or expanded playlist
 * replaces the activity's playlist, receives the user's stored repeat and order modes, is attached
 * to the audio service and shown in the list; only the loaded case also saves it and refreshes the
 * seek bar. A failed load starts an expansion from resources, and an expansion, successful or not,
 * ends the refresh progress indicator. The result itself is read from the manager's static current
 * playlist, not from the intent.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58679$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58679 activity;
    
    public Audio58679$PlaylistManagerReceiver(Audio58679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. No service gives false; a service with no playlist gives true, so
            // the service is handed the new playlist below.
            boolean currentPlaylistPlaying = activity.audioService == null
                    ? false
                    : activity.audioService.getPlaylist() == null
                        ? true
                        : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            // Modes are read from preferences before the swap and applied to the loaded playlist,
            // so the user's stored choices win over whatever the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // A null current playlist means nothing to apply, and every step inside the block is
            // skipped.
            Playlist loadedPlaylist = Audio58679_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded case writes the playlist back out; expansions are requested with
                // SAVE_AFTER_EXPANDING by expandPlaylist.
                activity.savePlaylist();
                // currentPlaylistPlaying can only be true when audioService was non-null, so the
                // calls below need no null check.
                if (currentPlaylistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // Mirrors the Paused handling of state broadcasts so a paused track on this
                // playlist shows the loading indicator after a reload.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.loadingIndicator != null) {
                        activity.loadingIndicator.start();
                    }
                }
            }
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding the playlist from resource arrays; the result
            // is handled by the expanded branch below.
            activity.expandPlaylist();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean currentPlaylistPlaying = activity.audioService == null
                    ? false
                    : activity.audioService.getPlaylist() == null
                        ? true
                        : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio58679_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (currentPlaylistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist was found, ending the spinner that expandPlaylist
            // started.
            activity.hideProgressIndicator();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status or any status other than ERROR_EXPANDING changes nothing; valueOf
            // throws for text that names no PlaylistStatus. The saved action, which the activity
            // also registers, matches no branch and has no effect.
            String statusVal = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
            if (statusVal != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusVal);
                switch(status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
