/*
 * Runs MediaMetadataRetriever against the URL in the first parameter on a background thread. It
 * passes the tags to the listener on the main thread, unless the task was cancelled.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track at a URL, the way MetadataTask reads an asset's. Any failure gives
 * TrackInfo.empty().
 */
final class UrlLoadTask extends AsyncTask<String, Void, TrackInfo> implements ListLoadTask {
	private TrackInfoListener listener;

	UrlLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The empty header map selects the URL form of setDataSource.
			retriever.setDataSource(params[0], new HashMap<String, String>());
			return MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Release runs on both paths, including after the tags have been returned.
			MetadataTask.release(retriever);
		}
		return TrackInfo.empty();
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(result);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
