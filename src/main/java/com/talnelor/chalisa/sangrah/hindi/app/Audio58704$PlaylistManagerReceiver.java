package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58704$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58704 activity;

	public Audio58704$PlaylistManagerReceiver(Audio58704 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before the playlist field is replaced, so it compares the service against
			// the list the screen showed before.
			boolean playThisPlaylist = (this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist()
							.matches(this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();

			Playlist loadedPlaylist = Audio58704_PlaylistManager.getPlaylist();

			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				Audio58704.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio58704.refreshListView(this.activity, this.activity.getListView());
				Audio58704.updateModeIndicators(this.activity);

				// The loaded list is saved again straight away, so its current index and modes are
				// persisted.
				this.activity.savePlaylist();

				if (playThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.updateSeekBar();

				if (this.activity.audioService != null
						&& this.activity.isPlayingPlaylist()) {
					if (this.activity.audioService.getState() == PlayerState.Paused) {
						Audio58704.startProgressTimer(this.activity);
					}
				}
			}
		}

		// A failed load falls back to building the list from resources.
		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		}

		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playThisPlaylist = (this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist()
							.matches(this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();

			Playlist loadedPlaylist = Audio58704_PlaylistManager.getPlaylist();

			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				Audio58704.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio58704.refreshListView(this.activity, this.activity.getListView());
				Audio58704.updateModeIndicators(this.activity);

				if (playThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// Progress is hidden even when the manager returned no playlist.
			this.activity.hideRefreshProgress();
		}

		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String playlistStatus = intent.getStringExtra(
					"com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");

			if (playlistStatus != null) {
				final PlaylistStatus error = PlaylistStatus.valueOf(
						playlistStatus);

				// Only a failed expand stops the refresh spinner; other errors are ignored.
				switch (error) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
