package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * State of a track in the audio cache: its download, and the player's use of it.
 */
public enum CacheState
{
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	/**
	 * An entry returns to READY once its file has been deleted and it is no longer playable.
	 */
	READY,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
