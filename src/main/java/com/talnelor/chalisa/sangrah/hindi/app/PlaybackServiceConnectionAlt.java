/*
 * Handles the Audio58701 activity's connection to the playback service. On connect it stores the
 * service, updates the seek bar and starts the progress timer if the player is paused. It then
 * hands the activity's playlist to an empty service, or adopts the service's own instance when
 * both hold the same playlist. Every path ends by showing the current shuffle and repeat modes.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	
	final Audio58701 activity;
	
	PlaybackServiceConnectionAlt(Audio58701 audio) {
		this.activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		PlaylistAdapter adapter;
		
		// The binder must be a ServiceBinder whose service is an AudioService; anything else
		// throws ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.progressTimer.start();
		}
		
		// With no activity playlist only the mode indicators are refreshed.
		if (activity.playlist == null || activity.audioService == null) {
			activity.updateShuffleIndicator(activity.getPlaylistMode());
			activity.updateRepeatIndicator(activity.getRepeatMode());
			return;
		}
		
		Playlist playlist = activity.audioService.getPlaylist();
		if (playlist == null || playlist.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(activity.getPlaylistMode());
		} else if (activity.playlist.isSamePlaylist(playlist)) {
			// Adopting the service's instance keeps the activity, the adapter and the player on
			// one playlist object.
			activity.playlist = playlist;
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(activity.getPlaylistMode());
			adapter = (PlaylistAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// The flag is cleared after one rebuild, so later reconnects leave the list as it is.
		if (activity.needsPlaylistSync) {
			activity.updateListAdapter(activity.getListView());
			activity.needsPlaylistSync = false;
		}
		
		// Every path ends by showing the shuffle and repeat modes, including the early return.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	/**
	 * audioService is not cleared here, only the connected flag.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
	
}
