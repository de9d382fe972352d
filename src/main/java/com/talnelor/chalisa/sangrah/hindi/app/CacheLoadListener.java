package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * The listener set on a cache that the loader has just brought in.
 */
final class CacheLoadListener extends AudioCacheServiceListener
{
	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		// The cache that was loaded reports its changes through the same service as the service's
		// own cache.
		super(receiver.service);
	}
}
