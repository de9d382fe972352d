/*
 * Applies the results of Audio58683_PlaylistManager to the Audio58683 screen. The manager hands
 * playlists over through its static getCurrentPlaylist. This receiver installs the result and
 * reapplies the stored shuffle and repeat modes. It then rebuilds the list and indicators, and
 * passes the playlist on to the audio service when that service was already playing the old copy.
 * A failed load falls back to expanding the playlist from resources, and an expansion result or
 * expansion error clears the refresh spinner.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio58683$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58683 activity;

    public Audio58683$PlaylistManagerReceiver(Audio58683 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Playlist savedPlaylist = null;

            // playWhenReady is judged against the playlist held before the swap. It is true when
            // the service is bound and has either no playlist or one that isSamePlaylist accepts,
            // and false with no service bound.
            boolean playWhenReady = activity.audioService != null;
            if (activity.audioService != null) {
                Playlist currPlaylist = activity.audioService.getPlaylist();
                if (currPlaylist != null) {
                    if (!currPlaylist.isSamePlaylist(activity.playlist)) {
                        playWhenReady = false;
                    }
                }
            }

            // Read from preferences before the swap, so the user's saved modes override whatever
            // modes the loaded playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder   = activity.getPlaylistMode();

            savedPlaylist = Audio58683_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // attachPlaylist moves the service's current track index and player state onto the
                // new object when the service holds the same playlist.
                activity.attachPlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.refreshListAdapter(listView);

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only this load branch saves right after installing; the expand branch relies on
                // the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();

                if (playWhenReady) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // Starts the buffering indicator for a paused track, matching what the state
                // receiver does on Paused.
                if (activity.audioService != null &&
                        activity.isPlayingCurrentPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.bufferingIndicator != null) {
                        activity.bufferingIndicator.start();
                    }
                }
            }
        } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt from the resource arrays, and the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // See the same steps in PLAYLIST_LOADED
            boolean playWhenReady = activity.audioService != null;
            if (activity.audioService != null) {
                Playlist currPlaylist = activity.audioService.getPlaylist();
                if (currPlaylist != null) {
                    if (!currPlaylist.isSamePlaylist(activity.playlist)) {
                        playWhenReady = false;
                    }
                }
            }

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder   = activity.getPlaylistMode();

            Playlist savedPlaylist = Audio58683_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.attachPlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.refreshListAdapter(listView);
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playWhenReady) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when getCurrentPlaylist returned null, so the spinner never stays up after
            // an expansion broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // Only ERROR_EXPANDING is handled; a STATUS name outside PlaylistStatus makes
                // valueOf throw IllegalArgumentException.
                switch (PlaylistStatus.valueOf(statusName)) {

                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
