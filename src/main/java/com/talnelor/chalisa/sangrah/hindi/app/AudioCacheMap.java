/*
 * Keeps one CacheItem per track uri in a concurrent map. Reads of an unknown uri get the shared
 * empty entry, while every setter first creates and stores a blank entry for it. Only status
 * changes reach the optional listener; progress, path and the playable flag change silently.
 * Parcelling writes just the map, so an instance built by CREATOR has no listener until
 * setListener is called.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache held in memory. It is parcelled to the saver and back from the loader, which
 * keep its items in the cache file; the listener goes with neither.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	// The list tasks change entries from their background threads.
	final ConcurrentHashMap<String, CacheItem> items;

	private AudioCacheListener listener;

	public AudioCacheMap()
	{
		this(new ConcurrentHashMap<String, CacheItem>());
	}

	AudioCacheMap(ConcurrentHashMap<String, CacheItem> items)
	{
		this.items = items;
	}

	/**
	 * Creates the entry on first write, so setters never change the shared CacheItem.empty() that
	 * getItem hands out.
	 */
	private CacheItem item(String fromUri)
	{
		CacheItem item = items.get(fromUri);

		if (item == null)
		{
			item = new CacheItem();
			items.put(fromUri, item);
		}

		return item;
	}

	@Override
	public CacheItem getItem(String key)
	{
		CacheItem item = items.get(key);

		// Unknown keys give the shared empty entry instead of null, so callers can read its state
		// and playable flag without a check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public boolean contains(String key)
	{
		return items.containsKey(key);
	}

	@Override
	public String getCachePath()
	{
		// Built on each call from the current external storage directory; nothing here creates the
		// folder.
		return Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.talnelor.chalisa.sangrah.hindi.app/cache/audio";
	}

	@Override
	public void setListener(AudioCacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public CacheState getStatus(String fromUri)
	{
		return getItem(fromUri).getState();
	}

	@Override
	public void setStatus(String fromUri, CacheState status)
	{
		// The listener is called at once on the caller's thread, which may be a list task's
		// background thread.
		item(fromUri).status = status;

		if (listener != null)
			listener.onStatusChanged(fromUri, status);
	}

	@Override
	public void setProgress(String fromUri, int progress)
	{
		item(fromUri).progress = progress;
	}

	@Override
	public void setItemState(String fromUri, int progress, CacheState status)
	{
		// Progress is set first so that a listener reading the entry in onStatusChanged already
		// sees the new value.
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	@Override
	public void setFilePath(String fromUri, String path)
	{
		item(fromUri).filePath = path;
	}

	@Override
	public void setPlayable(String fromUri, boolean playable)
	{
		item(fromUri).playable = playable;
	}

	@Override
	public boolean isCached(String fromUri)
	{
		// Only the playable flag is read; the file itself is not checked here.
		return getItem(fromUri).isPlayable();
	}

	@Override
	public String getFilePath(String fromUri)
	{
		return getItem(fromUri).filePath;
	}

	@Override
	public String getSource(String nameOrUrl)
	{
		// A linear scan that matches either the full path or only the file name. Entries with an
		// empty path are skipped.
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			String path = entry.getValue().filePath;

			if (path.length() > 0
					&& (path.equals(nameOrUrl) || new File(path).getName().equals(nameOrUrl)))
				return entry.getKey();
		}

		return nameOrUrl;
	}

	/**
	 * The file is named after the uri's last segment, behind the uri's hash so that tracks of the
	 * same name from different places do not share a file.
	 */
	@Override
	public String createFilePath(String fromUri)
	{
		// The hash is written as unsigned hex: a uri whose hashCode is 255 and whose last segment
		// is track.mp3 gives ".../cache/audio/ff_track.mp3".
		return getCachePath() + "/" + Integer.toHexString(fromUri.hashCode()) + "_"
				+ Uri.parse(fromUri).getLastPathSegment();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only the items map goes into the parcel; the listener is left out.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in)
		{
			// The map read back becomes the new instance's map without a copy.
			return new AudioCacheMap((ConcurrentHashMap<String, CacheItem>) in.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
