package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes Audio58702's list from its playlist manager: a loaded or expanded list is shown, and one
 * that could not be loaded is expanded from the track arrays.
 */
public class Audio58702$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58702 activity;

	public Audio58702$PlaylistManagerReceiver(Audio58702 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// PLAYLIST_NOT_LOADED starts an expansion. LOADED and EXPANDED both take the manager's
		// current list, and are ignored while it is null.
		if (Audio58702_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
			activity.expandPlaylist();
		} else if (Audio58702_PlaylistManager.getCurrentPlaylist() != null) {
			// The list takes the modes chosen on the screens.
			activity.playlist = Audio58702_PlaylistManager.getCurrentPlaylist();
			activity.playlist.setRepeatMode(activity.getRepeatMode());
			activity.playlist.setPlayOrder(activity.getPlaylistMode());
			// This runs before refreshListView, so the service already holds the new copy when
			// refreshListView checks isPlayingPlaylist.
			activity.handOverPlaylist();
			Audio58702.refreshListView(activity, activity.getListView());
			Audio58702.updateModeIndicators(activity);
			activity.updateSeekBar();
		}
	}
}
