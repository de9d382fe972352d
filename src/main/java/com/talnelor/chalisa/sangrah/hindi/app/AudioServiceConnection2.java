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
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
    // throws ClassCastException here.
    this.activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    Audio58688.access$3900();
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      Audio58688.access$6400(this.activity);
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // An empty or absent service playlist is filled from the activity's playlist.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setPlayOrder(Audio58688.access$4600());
      }
      else if (this.activity.playlist.differsFrom(servicePlaylist))
      {
        this.activity.playlist = servicePlaylist;
        this.activity.audioService.refresh();
        this.activity.audioService.setPlayOrder(Audio58688.access$4600());
        Audio58688.access$4600();
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(servicePlaylist);
        }
      }
      Audio58688.access$4600();
      // List sync runs only when the activity asked for it at startup.
      if (this.activity.startupSync)
      {
        Audio58688.access$7200(this.activity);
        Audio58688.access$7300(this.activity);
      }
    }
    Audio58688.access$6700(this.activity);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    this.activity.serviceBound = false;
  }
}
