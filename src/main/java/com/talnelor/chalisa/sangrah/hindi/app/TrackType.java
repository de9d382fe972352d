package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Kind of one track, as named in the AudioNNNNN_track_types arrays ("asset", "url", "stream"): a
 * file in the app's assets, a file at a URL that may be downloaded into the cache, or a live stream.
 */
enum TrackType {
	ASSET, URL, STREAM;

	boolean isLiveStream() {
		return this == STREAM;
	}

	/** True when the track is on the device and needs no download. */
	boolean isLocal() {
		// Only ASSET counts; a URL track is remote even after it is cached.
		return this == ASSET;
	}
}
