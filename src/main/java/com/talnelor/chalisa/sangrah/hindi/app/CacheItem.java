package com.talnelor.chalisa.sangrah.hindi.app;

import java.io.Serializable;

/**
 * One track's entry in the audio cache.
 */
public class CacheItem implements Serializable
{
	/**
	 * A fixed id keeps cache files that were already written readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	private static final CacheItem EMPTY = new CacheItem();

	/**
	 * This starts as "" rather than null, since getSource calls length() on every entry's path.
	 */
	String filePath = "";
	CacheState status = CacheState.NONE;
	int progress;
	boolean playable;

	/**
	 * The entry returned for a track that has none; it is shared, so it must not be changed.
	 */
	public static CacheItem empty()
	{
		return EMPTY;
	}

	public boolean isPlayable()
	{
		return playable;
	}

	public CacheState getState()
	{
		return status;
	}
}
