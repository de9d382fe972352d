package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Passes each status change in the service's cache on as an AudioCache STATUS_CHANGE broadcast.
 */
class AudioCacheServiceListener implements AudioCacheListener
{
	final AudioCacheService service;

	AudioCacheServiceListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status)
	{
		// Every call is forwarded, including one that repeats the current status.
		service.broadcastStatusChange(fromUri, status);
	}
}
