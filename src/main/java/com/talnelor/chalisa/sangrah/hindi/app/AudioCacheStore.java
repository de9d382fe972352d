package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * The audio cache: one entry per track, keyed by the track's uri.
 */
public interface AudioCacheStore
{
	/** The track's entry, or CacheItem.empty() if it has none. */
	CacheItem getItem(String key);

	/**
	 * True only for a track with an entry; getItem answers the others with the empty entry.
	 */
	boolean contains(String key);

	/** The folder that cached files are written to. */
	String getCachePath();

	/**
	 * The listener hears only status changes, not progress, path or playable changes.
	 */
	void setListener(AudioCacheListener listener);

	CacheState getStatus(String fromUri);

	void setStatus(String fromUri, CacheState status);

	/** The saved play position of the track. */
	void setProgress(String fromUri, int progress);

	/**
	 * Progress is stored before the status, so a listener told of the status sees both.
	 */
	void setItemState(String fromUri, int progress, CacheState status);

	void setFilePath(String fromUri, String path);

	void setPlayable(String fromUri, boolean playable);

	/** True if the track has an entry whose file was downloaded. */
	boolean isCached(String fromUri);

	String getFilePath(String fromUri);

	/** The uri whose cached file has this path or name; any other value is returned as it is. */
	String getSource(String nameOrUrl);

	/** A path in the cache folder for the track's file. */
	String createFilePath(String fromUri);
}
