/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the stored repeat and order preferences, is
 * handed to the audio service and redrawn, while a failed load falls back to expandPlaylist.
 * Requests come from the activity's loadPlaylist and expandPlaylist, and an expansion ends by
 * hiding the refresh spinner whether it succeeds or reports ERROR_EXPANDING.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58688$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio58688 activity;

    public Audio58688$PlaylistManagerReceiver(Audio58688 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean isCurrentPlaylist;
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous one; it is true when the service exists and either has no playlist
            // or holds the same one. Example: a service holding another screen's playlist gives
            // false, and a missing service also gives false.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                isCurrentPlaylist = false;
            else
                isCurrentPlaylist = true;
            // Modes come from shared preferences, so the user's stored choices override whatever
            // the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio58688_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                // syncServicePlaylist runs after this assignment, so inside it the activity's
                // playlist and the loaded playlist are the same one.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist, now carrying the stored modes, is written back through the
                // manager.
                activity.savePlaylist();
                if (isCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                if (activity.audioService != null && activity.isPlaylistPlaying())
                {
                    PlayerState state = activity.audioService.getState();
                    // A paused service restarts the ticker, just as the Paused branch of the
                    // service receiver does.
                    if (state == PlayerState.Paused)
                    {
                        if (activity.ticker != null)
                            activity.ticker.start();
                    }
                }
            }
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays.
            activity.expandPlaylist();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean isCurrentPlaylist;
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                isCurrentPlaylist = false;
            else
                isCurrentPlaylist = true;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio58688_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // There is no savePlaylist call here, because expandPlaylist already asked the
                // manager to save after expanding.
                if (isCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING hides the
                // spinner, and any other error status leaves it as it is.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                if (status == PlaylistStatus.ERROR_EXPANDING)
                    activity.hideRefreshProgress();
            }
        }
    }
}
