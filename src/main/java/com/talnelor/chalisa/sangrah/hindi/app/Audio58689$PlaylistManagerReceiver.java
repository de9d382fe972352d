/*
 * Handles the playlist manager's broadcasts for Audio58689. A loaded or expanded playlist is read
 * from the manager's static current-playlist slot, given the repeat and shuffle settings stored in
 * preferences, synced with the audio service and shown in the list. A failed load triggers an
 * expansion from resources. An expansion, whether it completes or fails, hides the refresh
 * spinner. PLAYLIST_SAVED is in the activity's filter but falls through every branch here.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58689$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58689 activity;
	
	public Audio58689$PlaylistManagerReceiver(Audio58689 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		final Audio58689 audioActivity = activity;

		if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced: true when the service has no
			// playlist or is playing the screen's old one, so the service follows the replacement.
			boolean isCurrentPlaylist = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			// The manager hands the result over through this static slot, not through the intent;
			// a null leaves the screen unchanged.
			Playlist playlist = Audio58689_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;
				// Preference values override whatever modes the stored playlist carried.
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playOrder);

				// Keeps the service's current track when the playlists match, and returns without
				// touching the service when it holds an unrelated playlist.
				Audio58689.syncServicePlaylist(audioActivity, audioActivity.playlist);

				Audio58689.refreshList(audioActivity, audioActivity.getListView());

				Audio58689.updateModeIcons(audioActivity);

				// Only the load path saves here; expandPlaylist asks the manager to save once it
				// has expanded.
				audioActivity.savePlaylist();

				if (isCurrentPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.refresh();
				}

				audioActivity.updateSeekBar();

				// Restarts the progress timer so a paused session keeps its paused display after
				// the reload.
				if (audioActivity.audioService != null && audioActivity.isPlayingPlaylist() && audioActivity.audioService.getState() == PlayerState.Paused) {
					if (audioActivity.progressTimer != null) {
						audioActivity.progressTimer.start();
					}
				}
			}
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing stored could be loaded, so the playlist is rebuilt from the bundled resource
			// arrays.
			audioActivity.expandPlaylist();
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrentPlaylist = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist playlist = Audio58689_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playOrder);

				Audio58689.syncServicePlaylist(audioActivity, audioActivity.playlist);

				Audio58689.refreshList(audioActivity, audioActivity.getListView());

				Audio58689.updateModeIcons(audioActivity);

				if (isCurrentPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.refresh();
				}
			}

			// Runs whether or not a playlist arrived, so an expansion broadcast always clears the
			// spinner.
			audioActivity.hideRefreshSpinner();
		} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name; of all statuses, only ERROR_EXPANDING
				// is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING: {
						audioActivity.hideRefreshSpinner();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
