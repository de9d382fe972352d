package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the cache from the app's file FILENAME and reports it as LOADED with AUDIO_CACHE, or
 * reports ERROR. A file not written yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService
{
	/**
	 * IntentService handles the intents one at a time on a worker thread of this name.
	 */
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");
		Intent msg = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap cache = new AudioCacheMap();

		try
		{
			// A missing file leaves the empty map and still reports LOADED.
			if (getFileStreamPath(filename).exists())
			{
				try (InputStream file = openFileInput(filename); ObjectInputStream in = new ObjectInputStream(file))
				{
					// The file holds a serialized ConcurrentHashMap of String to CacheItem.
					cache = new AudioCacheMap((ConcurrentHashMap<String, CacheItem>) in.readObject());
				}
			}

			msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUDIO_CACHE", cache);
		}
		catch (IOException | ClassNotFoundException e)
		{
			// An error changes the action and puts no AUDIO_CACHE extra.
			msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.ERROR");
		}

		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// FILENAME goes back on both actions, so a receiver can tell which file the answer is for.
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);

		sendBroadcast(msg);
	}
}
