/*
 * Handles the Audio58693 activity's connection to the playback service. On connect it stores the
 * service, updates the seek bar and starts the progress timer for a paused player. It then syncs
 * playlists: an empty service receives the activity's playlist, while a service holding the same
 * playlist hands its instance to the activity and adapter. Every path then binds the cache service
 * through playlistConnection, so the cache binding always follows this one.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	
	final Audio58693 activity;
	
	PlaybackServiceConnection2(Audio58693 audio) {
		this.activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		PlaylistAdapter adapter;
		
		// Throws ClassCastException unless the binder is a ServiceBinder holding an AudioService.
		activity.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		
		// A paused player does not advance, so the timer is started to keep the shown position
		// live.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.progressTimer.start();
		}
		
		// Without an activity playlist there is nothing to sync; the method skips to the
		// cache-service binding.
		if (activity.playlist == null || activity.audioService == null) {
			activity.bindService(new Intent(activity, AudioCacheService.class), activity.playlistConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		
		Playlist playlist = activity.audioService.getPlaylist();
		// An empty service takes over the activity's playlist and its play order.
		if (playlist == null || playlist.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(activity.getPlaylistMode());
		} else if (activity.playlist.isSamePlaylist(playlist)) {
			// The activity and adapter switch to the service's own instance, so all three work on
			// one object.
			activity.playlist = playlist;
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(activity.getPlaylistMode());
			
			adapter = (PlaylistAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// The list is rebuilt here only while firstLoad is set; this method never clears it.
		if (activity.firstLoad) {
			activity.refreshList(activity.getListView());
		}
		
		// Every path ends by binding the cache service, including the early return.
		activity.bindService(new Intent(activity, AudioCacheService.class), activity.playlistConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
