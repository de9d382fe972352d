package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the player service: the service and this screen come to share one playlist, and
 * the controls follow the service's state.
 */
final class PlayerServiceConnection58687 implements ServiceConnection
{
    final Audio58687 activity;

    PlayerServiceConnection58687(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast holds only while the bound binder is a ServiceBinder whose service is an
        // AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.isBound = true;
        this.activity.refreshPlaybackUi();
        // A service paused before binding starts the blink of the time label.
        if (this.activity.audioService.getState() == PlayerState.Paused)
            this.activity.progressTicker.start();
        if (this.activity.playlist != null)
        {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or absent service playlist is filled with this screen's; the same playlist
            // held by the service replaces this screen's, so both share one instance.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // The service takes this screen's playlist, then refresh applies it and the
                // screen's play order.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
            }
            else if (this.activity.playlist.isSamePlaylist(servicePlaylist))
            {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
                // The adapter may still be unset; when present it is pointed at the shared
                // instance and redraws.
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // A service holding another screen's playlist is left alone. The list state is
            // restored only on the first connection, since the flag is then cleared.
            if (this.activity.initialSync)
            {
                this.activity.restoreListState(this.activity.getListView());
                this.activity.initialSync = false;
            }
        }
        // Indicators follow the screen's modes even when the screen has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The service reference is kept; only isBound turns false.
        this.activity.isBound = false;
    }
}
