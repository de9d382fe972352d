/*
 * Handles the playlist manager's broadcasts for the audio activity. For loaded and expanded
 * results, the playlist is read from the manager's static current playlist and given the stored
 * repeat and shuffle modes. It is then synced with the player service and bound to the list. A
 * not-loaded result starts an expansion, and an expansion error hides the progress indicator. The
 * service's own playlist is replaced only when it has none or already holds the same playlist.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58687$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58687 activity;

    public Audio58687$PlaylistManagerReceiver(Audio58687 audio) {
        super();
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared when there is no service, or when the service holds a different playlist, so
        // that a service busy with another list keeps it.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // The result arrives through the manager's static slot, not through the intent; a null
            // slot means nothing is applied.
            Playlist staticPlaylist = Audio58687_PlaylistManager.getCurrentPlaylist();
            if (staticPlaylist != null) {
                activity.playlist = staticPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio58687.syncServicePlaylist(activity, activity.playlist);
                // Binds the new playlist to the list and restores the saved scroll position.
                activity.restoreListState(activity.getListView());
                Audio58687.updateModeIndicators(activity);
                // A loaded playlist is saved straight back. The expanded branch below does not
                // save, because expandPlaylist asks the manager to save after expanding.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // Restarts the paused-time ticker when the service is paused on this playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio58687.startTimeBlinking(activity);
                }
            }
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is no saved playlist, so build one from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist staticPlaylist = Audio58687_PlaylistManager.getCurrentPlaylist();
            if (staticPlaylist != null) {
                activity.playlist = staticPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio58687.syncServicePlaylist(activity, activity.playlist);
                activity.restoreListState(activity.getListView());
                Audio58687.updateModeIndicators(activity);
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager's slot is empty.
            activity.hideProgress();
        } else if (!"com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Among the error statuses, only ERROR_EXPANDING is acted on, and the STATUS extra
                // must be a PlaylistStatus name. PLAYLIST_SAVED passes the filter but no branch
                // handles it.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
