/*
 * Runs each request on the service's worker thread, writing the given cache's item map with Java
 * serialization into the app-private file named by FILENAME. It then broadcasts the outcome with
 * that same file name, so a receiver can tell which cache file it is about.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes the items of the AUDIO_CACHE it is given to the app's file FILENAME, and reports SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUDIO_CACHE");
		Intent msg = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.SAVED");

		try
		{
			// MODE_PRIVATE replaces any earlier content, and both streams are closed before the
			// broadcast.
			try (OutputStream file = openFileOutput(filename, MODE_PRIVATE); ObjectOutputStream out = new ObjectOutputStream(file))
			{
				out.writeObject(cache.items);
			}
		}
		catch (IOException e)
		{
			// Only the action changes on failure; the category and file name are added the same
			// way for either outcome.
			msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.ERROR");
		}

		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);

		sendBroadcast(msg);
	}
}
