package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracks of one Audio screen with the current track, the position in it, the repeat mode, the
 * play order (with its shuffled sequence) and the player state. Made by PlaylistBuilder.
 */
final class Playlist {

	private final String id;
	private final String name;
	private final List<AudioItem> tracks;
	private int currentIndex;
	private final int position;
	private RepeatMode repeatMode;
	private PlayOrder playOrder;
	private final String ownerClass;
	/**
	 * Not saved in playlist files; a playlist read back starts Stopped.
	 */
	private PlayerState playerState = PlayerState.Stopped;
	/** Track indexes in shuffled order; null until the playlist is first shuffled. */
	private int[] shuffleOrder;

	Playlist(String id, String name, List<AudioItem> tracks, int currentIndex, int position, RepeatMode repeatMode,
			PlayOrder playOrder, String ownerClass) {
		this.id = id;
		this.name = name;
		this.tracks = tracks;
		this.currentIndex = currentIndex;
		this.position = position;
		this.repeatMode = repeatMode;
		this.ownerClass = ownerClass;
		// setPlayOrder, not a plain assignment, so a SHUFFLE playlist gets its sequence built,
		// starting with currentIndex.
		setPlayOrder(playOrder);
	}

	/**
	 * True when one of the tracks is a network one (URL or live stream): such a playlist is built by
	 * the manager off the main thread and kept as a file; one of assets only is built in place.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(trackTypesResId);
		// A playlist with no files is never expandable, whatever its types say.
		if (res.getStringArray(filesResId).length == 0) {
			return false;
		}
		for (String type : types) {
			// Locale.US keeps upper-casing stable in locales such as Turkish; an unknown type name
			// makes valueOf throw IllegalArgumentException.
			if (!TrackType.valueOf(type.toUpperCase(Locale.US)).isLocal()) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	/** The folder named after the playlist, under which its files (e.g. ring-tones) are kept. */
	String getFolder() {
		// The folder is the id, so two playlists with one id share a folder.
		return id;
	}

	/** Class name of the screen the playlist belongs to; carried and saved with it. */
	String getOwnerClass() {
		return ownerClass;
	}

	List<AudioItem> getTracks() {
		return tracks;
	}

	int size() {
		return tracks.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/** Null for an index out of range. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	String getItemUri(int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	/** -1 when no track is current. */
	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		// With no current track (-1) no index counts as current.
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Playback position in the current track, in milliseconds. */
	int getPosition() {
		return position;
	}

	/** Index of the first track that isSameAs the item, or -1. */
	int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the first track with this file or URL, or -1. */
	int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			// A null uri matches nothing and gives -1.
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** A playlist set to SHUFFLE gets its shuffled sequence, unless it has one already. */
	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		// A new sequence is made when none exists or the track count changed; otherwise switching
		// back to SHUFFLE keeps the earlier sequence.
		if (playOrder == PlayOrder.SHUFFLE && (shuffleOrder == null || shuffleOrder.length != tracks.size())) {
			shuffle();
		}
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/** Makes a new shuffled sequence that starts with the current track. */
	void shuffle() {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < tracks.size(); i++) {
			// The current track is left out here and put first below, so shuffling never moves
			// away from it. E.g. 4 tracks, current 2: [2, 3, 0, 1].
			if (i != currentIndex) {
				indexes.add(i);
			}
		}
		Collections.shuffle(indexes);
		// With no valid current track every index is shuffled and none is put first.
		if (isValidIndex(currentIndex)) {
			indexes.add(0, currentIndex);
		}
		shuffleOrder = new int[indexes.size()];
		for (int i = 0; i < shuffleOrder.length; i++) {
			shuffleOrder[i] = indexes.get(i);
		}
	}

	/** Same play order and, when shuffled, the same sequence of tracks. */
	boolean hasSameOrder(Playlist other) {
		// Sequential orders are always 0..size-1, so two sequential playlists of equal size match.
		return other != null && playOrder == other.playOrder && Arrays.equals(order(), other.order());
	}

	/** Same object. */
	boolean isIdentical(Playlist other) {
		return other == this;
	}

	/** Same playlist id, so the same screen's tracks. */
	boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/**
	 * Moves to the next track in play order. A track that ends on its own is repeated under
	 * ONE_TRACK; past the last track the list starts again under ALL_TRACKS, else nothing moves.
	 * Returns false when the current track stays.
	 */
	boolean next(AdvanceMode mode) {
		if (tracks.isEmpty()) {
			return false;
		}
		// Only an AUTOMATIC advance repeats the track; any other mode moves on even under
		// ONE_TRACK.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int[] order = order();
		// With no current track the position is -1, so step 0 starts at the first track in order.
		int step = orderPosition(order) + 1;
		// E.g. 3 tracks at order position 2: step 3 wraps to 0 under ALL_TRACKS; otherwise nothing
		// moves.
		if (step >= order.length) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			step = 0;
		}
		currentIndex = order[step];
		return true;
	}

	/** Moves to the previous track in play order; before the first, to the last under ALL_TRACKS. */
	boolean previous() {
		if (tracks.isEmpty()) {
			return false;
		}
		int[] order = order();
		// With no current track step is -2: under ALL_TRACKS it goes to the last track, otherwise
		// false.
		int step = orderPosition(order) - 1;
		if (step < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			step = order.length - 1;
		}
		currentIndex = order[step];
		return true;
	}

	/** The track indexes in play order: the shuffled sequence under SHUFFLE, else 0..size-1. */
	private int[] order() {
		// The shuffled sequence is used only while its length matches the tracks; otherwise a
		// fresh sequential array is made on every call.
		if (playOrder == PlayOrder.SHUFFLE && shuffleOrder != null && shuffleOrder.length == tracks.size()) {
			return shuffleOrder;
		}
		int[] order = new int[tracks.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		return order;
	}

	/** Where the current track stands in the order, or -1. */
	private int orderPosition(int[] order) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == currentIndex) {
				return i;
			}
		}
		return -1;
	}
}
