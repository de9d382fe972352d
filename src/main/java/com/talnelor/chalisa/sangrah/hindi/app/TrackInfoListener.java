package com.talnelor.chalisa.sangrah.hindi.app;

/** Receives the tags of a track read by MetadataTask or UrlLoadTask, on the main thread. */
interface TrackInfoListener {
	/**
	 * info may be TrackInfo.empty(), whose fields are all null.
	 */
	void onTrackInfo(TrackInfo info);
}
