/*
 * Handles the activity's binding to the playback service. On connect it stores the service,
 * refreshes the seek bar and reconciles playlists. If the service already holds a non-empty
 * playlist with the same tracks, the activity adopts that instance. If the service's playlist is
 * null or empty, the activity hands its own playlist over. It then refreshes the indicators and
 * binds the cache service, so the cache connection is always requested after a playback
 * connection. On disconnect only the connected flag is cleared, and the service reference is kept.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
    implements ServiceConnection
{

    final Audio58690 audioActivity;

    PlaybackServiceConnection(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audioActivity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audioActivity.connected = true;
        audioActivity.updateSeekBar();
        // A paused player has no progress to advance, so the progress timer is stopped.
        if (audioActivity.audioService.getState() == PlayerState.Paused)
        {
            audioActivity.stopProgressTimer();
        }
        if (audioActivity.playlist != null && audioActivity.audioService != null)
        {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // If the service's non-empty playlist differs from the activity's, both are left as
            // they are and nothing is pushed to the service.
            if (playlist != null && playlist.size() != 0)
            {
                // adopt the service's playlist when it holds the same tracks
                if (audioActivity.playlist.isSamePlaylist(playlist))
                {
                    // After this assignment the activity and the service share one playlist
                    // object. The adapter is repointed at it so the list shows those items.
                    audioActivity.playlist = playlist;
                    audioActivity.audioService.refresh();
                    audioActivity.audioService.setPlayOrder(audioActivity.getPlaylistMode());
                    PlaylistAdapter adapter = (PlaylistAdapter)audioActivity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlayOrder(audioActivity.getPlaylistMode());
            }
            // initialSync makes the list adapter rebuild only on the first connection that has a
            // playlist. Later reconnects skip it.
            if (audioActivity.initialSync)
            {
                audioActivity.updateListAdapter(audioActivity.getListView());
                audioActivity.initialSync = false;
            }
        }
        // The indicators refresh and the cache service is bound even when no playlist exists.
        audioActivity.refreshIndicators();
        audioActivity.bindService(new Intent(audioActivity, AudioCacheService.class),
                audioActivity.playlistServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audioActivity.connected = false;
    }
}
