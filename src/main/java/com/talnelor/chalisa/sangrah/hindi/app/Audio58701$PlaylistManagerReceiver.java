/*
 * Applies playlist manager results to the activity. After a load or an expand, it takes the
 * manager's current playlist and reapplies the repeat and shuffle modes from preferences. It then
 * hands the playlist to the audio service and rebuilds the list and indicators. A load also saves
 * the playlist and refreshes the seek bar. A failed load triggers an expand instead, and an expand
 * result or an ERROR_EXPANDING status hides the refresh progress. PLAYLIST_SAVED is registered in
 * onStart but has no branch here.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class to handle callbacks from the playlist manager.
 */
public class Audio58701$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58701 activity;
	public Audio58701$PlaylistManagerReceiver(Audio58701 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced. It is false only when a service is
			// bound and its playlist is null or passes isSamePlaylist with the old playlist; only
			// then is the new playlist set on the service again below.
			boolean servicePlaylistWasNull = ((activity.audioService == null) ||
				((activity.audioService.getPlaylist() != null) &&
				(!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			// Read from preferences before the swap, so the loaded playlist takes the modes
			// currently stored there.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio58701_PlaylistManager.getCurrentPlaylist();
			// A null current playlist from the manager leaves the activity's list and the service
			// unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save the playlist in case the activity gets paused
				activity.savePlaylist();
				
				if (!servicePlaylistWasNull) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// Restarts the progress timer when the service is paused on this playlist, as the
				// Paused state broadcast would.
				if ((activity.audioService != null) &&
					(activity.isPlayingPlaylist())) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A load that yields no playlist falls back to an expand request.
			activity.expandPlaylist();
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean servicePlaylistWasNull = ((activity.audioService == null) ||
				((activity.audioService.getPlaylist() != null) &&
				(!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio58701_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (!servicePlaylistWasNull) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Outside the null check, so the spinner started by expandPlaylist is hidden whether
			// or not a playlist came back.
			activity.hideRefreshProgress();

		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent.getStringExtra(
					"com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Only ERROR_EXPANDING changes the UI. A missing status extra is skipped, and
				// valueOf throws IllegalArgumentException on an unknown name.
				switch (PlaylistStatus.valueOf(statusString)) {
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
