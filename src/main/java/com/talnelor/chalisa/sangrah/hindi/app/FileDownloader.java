/*
 * A CANCEL intent is noted in a synchronized set as soon as it arrives on the main thread. The
 * worker thread, copying a download, checks that set before each read. Each download is an HTTP
 * request with an optional Accept header. Any status other than 200, or a content type that starts
 * with a listed prefix, fails it before DOWNLOADING is sent. It then copies in 8 KB chunks and
 * ends in DOWNLOADED, or deletes the file and sends CANCELLED or ERROR. Every broadcast echoes
 * FROM_URI, TO_PATH and AUTOPLAY.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one intent at a time, and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. A CANCEL intent stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService
{
	private static final String CANCEL = "com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.action.CANCEL";

	/**
	 * Uris to stop. A cancel is noted as it arrives, since its intent is handled only after the
	 * download that it stops.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs before the intent is queued, so the loop of a download already in progress sees the
		// mark.
		if (CANCEL.equals(intent.getAction()))
			cancelled.add(intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI"));

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fromUri = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI");

		if (CANCEL.equals(intent.getAction()))
		{
			// The mark is removed only when this CANCEL intent is dequeued, after the download it
			// stopped, so a later request for the same uri is not stopped by it.
			cancelled.remove(fromUri);
			return;
		}

		String toPath = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH");
		String accept = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.UNACCEPTABLE_MIME_TYPES");
		File file = new File(toPath);
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(fromUri).openConnection();

			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			// The status code and message become the error text, for example "404 Not Found".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());

			String contentType = connection.getContentType();

			// A prefix match: listing "text/html" also rejects "text/html; charset=utf-8".
			if (contentType != null && unacceptableMimeTypes != null)
				for (String mimeType : unacceptableMimeTypes)
					if (contentType.startsWith(mimeType))
						throw new IOException("Unacceptable content type " + contentType);

			broadcast("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADING", intent, null);

			InputStream in = connection.getInputStream();
			// Replaces any existing file. A missing parent folder throws IOException and takes the
			// ERROR path.
			OutputStream out = new FileOutputStream(file);

			try
			{
				byte[] buffer = new byte[8192];
				int count;

				// The check comes before each read, so a cancel takes effect within one more
				// 8192-byte chunk.
				while (!cancelled.contains(fromUri) && (count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			finally
			{
				// The streams are closed even when a read or write throws; the exception then
				// reaches the catch, which deletes the partial file.
				out.close();
				in.close();
			}

			// The uri is still in the set here, because only the later CANCEL intent removes it.
			if (cancelled.contains(fromUri))
			{
				file.delete();
				broadcast("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.CANCELLED", intent, null);
				return;
			}

			broadcast("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADED", intent, null);
		}
		catch (IOException e)
		{
			// Deleting on failure leaves no incomplete file at TO_PATH.
			file.delete();

			broadcast("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.ERROR", intent, e.getMessage());
		}
		finally
		{
			// Reached on every path, including the return after a cancel.
			if (connection != null)
				connection.disconnect();
		}
	}

	private void broadcast(String action, Intent request, String errorMessage)
	{
		Intent msg = new Intent(action);

		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", request.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI"));
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", request.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH"));
		// AUTOPLAY is passed back, false when absent, so the receiver knows whether to play after
		// the download.
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", request.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false));

		// An exception with no message adds no ERROR_MESSAGE extra.
		if (errorMessage != null)
			msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE", errorMessage);

		sendBroadcast(msg);
	}
}
