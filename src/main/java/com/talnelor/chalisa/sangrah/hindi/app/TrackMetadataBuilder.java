/*
 * Each setter stores one tag and returns the builder so calls can be chained; build copies the
 * current values into a new TrackInfo, and any tag never set stays null.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/** Collects the tags that MediaMetadataRetriever gives (each may be null) into a TrackInfo. */
final class TrackMetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackMetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	TrackMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	TrackMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * The builder can be reused: a later build reflects any setters called in between.
	 */
	TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
