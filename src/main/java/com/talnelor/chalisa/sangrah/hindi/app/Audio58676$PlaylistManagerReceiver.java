package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the playlists that Audio58685_PlaylistManager loads or builds, with the user's stored
 * repeat mode and play order.
 */
public class Audio58676$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58676 activity;
    
    public Audio58676$PlaylistManagerReceiver(Audio58676 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the else branch and read the playlist
        // from the manager's static slot, not from the intent.
        String action = intent.getAction(); 
        if (Audio58685_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
            // If no saved playlist could be loaded, it is rebuilt by expansion.
            activity.expandPlaylist();
        }
        else {
            Playlist loadedPlaylist = Audio58685_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the screen unchanged, with any refresh progress still
            // showing.
            if (loadedPlaylist != null) {
                // A service that already holds this playlist keeps its copy, with its current track.
                Playlist servicePlaylist = activity.audioService != null ? activity.audioService.getPlaylist() : null;
                activity.playlist = loadedPlaylist.isSamePlaylist(servicePlaylist) ? servicePlaylist : loadedPlaylist;
                // The stored settings override whatever repeat mode and play order either copy
                // carried.
                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setPlayOrder(activity.getPlaylistMode());
                activity.loadSavedPlaylist();
                activity.updateSeekBar();
            }
        }
    }
}
