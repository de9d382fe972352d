/*
 * Adapts a Playlist to list rows, inflating the given row layout or reusing a recycled row. The
 * playlist can be swapped with setPlaylist, which refreshes the list, and a null playlist shows no
 * rows.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a playlist's tracks in the row layout that the screen passes: the title, the
 * description, and on the current track an indicator of the player state.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old state icon, so every branch below sets its visibility.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.track_name)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.track_description)).setText(item.getDetails());
		ImageView state = (ImageView) row.findViewById(R.id.track_state);
		PlayerState playerState = playlist.getPlayerState();
		// Only the current row shows an icon, and not while stopped: Paused gets the paused icon,
		// while Playing and Preparing get the playing one. For example, current index 2 while
		// Preparing shows the playing icon on row 2 only.
		if (playlist.isCurrentIndex(position) && playerState != PlayerState.Stopped) {
			state.setImageResource(playerState == PlayerState.Paused ? R.drawable.ic_indicator_paused
					: R.drawable.ic_indicator_playing);
			state.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still takes up its space in the row.
			state.setVisibility(View.INVISIBLE);
		}
		return row;
	}
}
