package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Makes a Playlist, its tracks taken from the four track arrays (files, titles, descriptions,
 * types; the types are "asset", "url" or "stream"). A manager may cancel it from another thread
 * while it adds tracks; build then gives null.
 */
final class PlaylistBuilder {

	private String id;
	private String name;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private int currentIndex = -1;
	private int position;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	/** AUTOMATIC is the only mode: the playlist manager expands the playlist. */
	private String ownerClass;
	/**
	 * Volatile so that a cancel from another thread is seen by the loop in addTracks.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/** A screen starts a playlist and names it with setId. */
	PlaylistBuilder(Context context) {
	}

	/** A manager rebuilds a playlist it already holds. */
	PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The id is the name too, unless a name was given. */
	PlaylistBuilder setId(String id) {
		this.id = id;
		if (name == null) {
			// A name given to the constructor is kept; otherwise the id names the playlist.
			name = id;
		}
		return this;
	}

	PlaylistBuilder setTracks(List<AudioItem> tracks) {
		this.tracks.clear();
		// A null list leaves the builder with no tracks.
		if (tracks != null) {
			this.tracks.addAll(tracks);
		}
		return this;
	}

	PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources res = context.getResources();
		// Replaces any tracks set before.
		this.tracks.clear();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
	}

	/** Adds one track per entry of the files array, in order. */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		// Only the first add moves PENDING to RUNNING; a cancel before it is kept and no track is
		// added.
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		// titles, descriptions and types must be at least as long as files. A cancel stops between
		// tracks; tracks added so far stay.
		for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
			// Type names are matched upper-cased in Locale.US; an unknown one throws
			// IllegalArgumentException.
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
					TrackType.valueOf(trackTypes[i].toUpperCase(Locale.US))));
		}
		return this;
	}

	PlaylistBuilder setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	PlaylistBuilder setPosition(int position) {
		this.position = position;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	/** AUTOMATIC, the only expand mode, is what every playlist does; nothing is kept. */
	PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		return this;
	}

	PlaylistBuilder setOwnerClass(String ownerClass) {
		this.ownerClass = ownerClass;
		return this;
	}

	/** Null once cancelled. */
	Playlist build() {
		// A cancel before build gives null even when every track was added.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		// Tracks are copied, so later changes to the builder do not reach a built playlist.
		return new Playlist(id, name, new ArrayList<AudioItem>(tracks), currentIndex, position, repeatMode, playOrder,
				ownerClass);
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
