package com.talnelor.chalisa.sangrah.hindi.app;

/** Receives a live stream's server status read by RemoteInfoTask, on the main thread. */
interface MetadataListener2 {
	/**
	 * Runs on the main thread, so the implementing screen may touch its views.
	 */
	void onStreamInfo(StreamMetadata result);
}
