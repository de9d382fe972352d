package com.talnelor.chalisa.sangrah.hindi.app;

/** The tags read from a track's file: title, artist, album, year, duration and genre. */
final class TrackInfo {
	/**
	 * All fields are null here, so the getters of empty() return null and callers must expect null
	 * tags.
	 */
	private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * Each field may be null, just as MediaMetadataRetriever returned it.
	 */
	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The result when no tag could be read. */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
