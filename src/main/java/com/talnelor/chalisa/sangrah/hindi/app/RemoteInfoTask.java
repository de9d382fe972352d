/*
 * Fetches the status page for the stream URL given as the first parameter on a background thread,
 * strips its HTML and parses the text into a StreamMetadata. onPostExecute then hands the result
 * to the MetadataListener2 on the main thread, unless the task was cancelled.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server: the /7.html page at the stream's host
 * and port. Any failure gives StreamMetadata.empty().
 */
final class RemoteInfoTask extends AsyncTask<String, Void, StreamMetadata> implements ListLoadTask {
	private MetadataListener2 listener;

	RemoteInfoTask(MetadataListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			URL streamUrl = new URL(params[0]);
			// Only the path changes, since scheme, host and port come from the stream URL; a port
			// of -1 (none in the URL) makes the status URL use the scheme's default port.
			URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
			connection = (HttpURLConnection) statusUrl.openConnection();
			// The server gives the status page only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// Removing every tag leaves the page's text, the comma-separated status line that
			// StreamMetadata.parse expects.
			return StreamMetadata.parse(out.toString("UTF-8").replaceAll("<[^>]*>", ""));
		} catch (IOException e) {
			e.printStackTrace();
			return StreamMetadata.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onStreamInfo(result);
		}
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener, together with the isCancelled check in onPostExecute, keeps a
		// cancelled lookup from calling back.
		listener = null;
	}
}
