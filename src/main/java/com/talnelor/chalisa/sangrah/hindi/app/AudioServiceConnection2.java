/*
 * Hooks the Audio58688 screen up to AudioService once the binding completes. It stores the
 * service, marks it bound, updates the seek bar and starts the ticker if playback is paused. It
 * then reconciles playlists: an empty service gets the screen's playlist, and a matching one is
 * adopted by the screen. A one-time list refresh runs if startupSync is set, and the shuffle and
 * repeat indicators are updated last.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{
  final Audio58688 activity;
  
  AudioServiceConnection2(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.ticker.start();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // Nothing is loaded in the service (null or size 0), so it receives the screen's playlist
      // and play order.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
      }
      else if (this.activity.playlist.isSamePlaylist(servicePlaylist))
      {
        // Adopting the service's object keeps the screen, the adapter and the service on one
        // playlist. A different non-empty service playlist is left untouched.
        this.activity.playlist = servicePlaylist;
        this.activity.audioService.refresh();
        this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(servicePlaylist);
        }
      }
      if (this.activity.startupSync)
      {
        this.activity.refreshListAdapter(this.activity.getListView());
        // Cleared after the refresh so later reconnects skip it.
        this.activity.startupSync = false;
      }
    }
    this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
    this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag changes; audioService is not cleared.
    this.activity.serviceBound = false;
  }
}
