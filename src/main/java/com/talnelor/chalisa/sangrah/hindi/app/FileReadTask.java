package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks in the background that a file can be read, and gives the answer to its callback.
 */
final class FileReadTask extends AsyncTask<String, Void, Boolean>
{
	private final FileCheckCallback callback;

	FileReadTask(FileCheckCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is checked; canRead is false for a missing file as well as an
		// unreadable one.
		return new File(paths[0]).canRead();
	}

	@Override
	protected void onPostExecute(Boolean readable)
	{
		callback.onFileChecked(readable);
	}
}
