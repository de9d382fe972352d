package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Told of every status change in an AudioCacheStore.
 */
public interface AudioCacheListener
{
	/**
	 * Called with the URI the item was fetched from and its new state.
	 */
	void onStatusChanged(String fromUri, CacheState status);
}
