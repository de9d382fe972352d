package com.talnelor.chalisa.sangrah.hindi.app;

import java.io.File;

/**
 * Ends AudioCacheService.deleteCache once the cached file is found readable: the file is deleted
 * and the entry is kept, no longer playable.
 */
final class FileCheckCallback
{
	private final AudioCacheService service;
	private final String fromUri;
	private final String toPath;

	FileCheckCallback(AudioCacheService service, String fromUri, String toPath)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.toPath = toPath;
	}

	void onFileChecked(boolean readable)
	{
		// The delete is tried only on a readable file; an unreadable file and a failed delete give
		// the same message and leave the entry as it was.
		if (readable && new File(toPath).delete())
		{
			// Playable is cleared before the status is set, so a listener that hears READY sees
			// the track as not playable.
			service.setPlayable(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, toPath);
		}
		else
		{
			service.broadcastErrorMessage(fromUri, "Could not delete " + toPath);
		}
	}
}
