package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and reconciles the two playlists.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
	
	final Audio58701 activity;
	
	PlaybackServiceConnectionAlt(Audio58701 audio) {
		this.activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		PlaylistAdapter adapter;
		
		// The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
		activity.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio58701.updateControls();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio58701.restorePausedState(activity);
		}
		
		if (activity.playlist == null || activity.audioService == null) {
			Audio58701.onPlaybackReady(activity);
			return;
		}
		
		Playlist playlist = activity.audioService.getPlaylist();
		// An empty service takes over the activity's playlist and starts at the selected index.
		if (playlist == null || playlist.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(Audio58701.getSelectedIndex());
		} else if (activity.playlist.differsFrom(playlist)) {
			activity.playlist = playlist;
			activity.audioService.refresh();
			activity.audioService.setPlayOrder(Audio58701.getSelectedIndex());
			
			Audio58701.getSelectedIndex();
			adapter = (PlaylistAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.updatePlaylist(playlist);
			}
		}
		
		Audio58701.getSelectedIndex();
		
		// List state and scroll are restored only while needsPlaylistSync is set.
		if (activity.needsPlaylistSync) {
			Audio58701.restoreListState(activity);
			Audio58701.restoreScroll(activity);
		}
		
		// Every path ends by calling onPlaybackReady, including the early return.
		Audio58701.onPlaybackReady(activity);
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		activity.serviceConnected = false;
	}
	
}
