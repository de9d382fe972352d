/*
 * Keeps the app's audio cache map and runs downloads, saves and loads of that map by starting the
 * FileDownloader, AudioCacheSaver and AudioCacheLoader services and listening for their result
 * broadcasts through three receivers. The receivers write back into the package-private fields
 * loadedFile, loadingFile, savingFile and pendingFile, the shared state that ties requests to
 * results; a result is applied only when its filename or URI matches the work in flight.
 * switchCache chains the workers: it saves the current map first, and the saver receiver loads the
 * pending file once that save ends. Every outcome is re-announced as an AudioCache broadcast.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
	implements AudioCacheStore
{
	private final Handler handler = new Handler();
	
	/**
	 * Replaced wholesale by the loader receiver after each successful load and set to null in
	 * onDestroy; saveCache casts it to AudioCacheMap to parcel it.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	
	AudioCacheListener listener;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * loadedFile names the map now in cache, loadingFile and savingFile name the worker job in
	 * flight, and pendingFile is a switch target waiting on a save. An empty string means none;
	 * loadingFile and savingFile stay null until onCreate sets them to empty.
	 */
	String loadedFile = "";
	String loadingFile;
	String savingFile;
	String pendingFile = "";
	
	boolean loading;
	boolean saving;
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Like the other delegating store methods below, this returns a neutral default once onDestroy
	 * has set cache to null, rather than throwing.
	 */
	@Override
	public final CacheItem getItem(String key)
	{
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final boolean contains(String key)
	{
		return cache != null ? cache.contains(key) : false;
	}

	@Override
	public final String getCachePath()
	{
		return cache != null ? cache.getCachePath() : "";
	}

	/**
	 * Stored on the service itself, not passed to the map, which keeps the listener given to it in
	 * onCreate or by the loader receiver.
	 */
	@Override
	public final void setListener(AudioCacheListener listener)
	{
		this.listener = listener;		
	}

	@Override
	public final CacheState getStatus(String fromUri)
	{
		return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final void setStatus(String fromUri, CacheState status)
	{
		if (cache != null)
			cache.setStatus(fromUri, status);			
	}

	@Override
	public final void setProgress(String fromUri, int progress)
	{
		if (cache != null)
			cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setItemState(String fromUri, int progress, CacheState status)
	{
		if (cache != null)
			cache.setItemState(fromUri, progress, status);
	}

	@Override
	public final void setFilePath(String fromUri, String path)
	{
		if (cache != null)
			cache.setFilePath(fromUri, path);	
	}

	@Override
	public final void setPlayable(String fromUri, boolean playable)
	{
		if (cache != null)
			cache.setPlayable(fromUri, playable);
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		return cache != null ? cache.isCached(fromUri) : false;
	}

	@Override
	public final String getFilePath(String fromUri)
	{
		return cache != null ? cache.getFilePath(fromUri) : "";
	}

	@Override
	public final String getSource(String nameOrUrl)
	{
		return cache != null ? cache.getSource(nameOrUrl) : "";
	}

	@Override
	public final String createFilePath(String fromUri)
	{
		return cache != null ? cache.createFilePath(fromUri) : "";
	}

	/**
	 * Returns true when the file is already cached on disk or a download was started; false for an
	 * empty URI, a null cache, or no connectivity.
	 */
	public final boolean download(String fromUri, boolean reDownload, boolean autoPlay)
	{
		if (cache != null)
		{
			if (fromUri == null || fromUri.length() == 0)
				return false;

			// Without reDownload, an entry that is cached and whose file still exists is answered
			// locally with READY and an ALREADY_IN_CACHE broadcast; a cached entry whose file was
			// removed falls through and is fetched again.
			if (!reDownload)
			{
				if (cache.isCached(fromUri))
				{
					String filePath = cache.getFilePath(fromUri);
					
					File file = new File(filePath);
					
					if (file.exists())
					{
						cache.setStatus(fromUri, CacheState.READY);
						
						Intent msg = new Intent();
						msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.ALREADY_IN_CACHE");
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);
						msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", filePath);
						msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", autoPlay);
						
						sendBroadcast(msg);

						return true;
					}
				}
			}

			// Everything past this point needs a connection, checked through ConnectivityChecks,
			// which onCreate initialises.
			if (ConnectivityChecks.isConnected())
			{
				cache.setStatus(fromUri, CacheState.QUEUED);

				
				File destDir = new File(cache.getCachePath());
				
				destDir.mkdirs();

				String toPath = cache.createFilePath(fromUri);

				cache.setFilePath(fromUri, toPath);

				Intent msg = new Intent(this, FileDownloader.class);
				
				msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);
				msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", cache.getFilePath(fromUri));
				msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ACCEPT_HEADER", "audio/*");
				msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", autoPlay);
				msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.OVERWRITE", false);

				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();

				unacceptableMimeTypes.add("text/html");

				msg.putStringArrayListExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

				startService(msg);

				return true;
			}
		}


		return false;					
	}
	
	/**
	 * Returns false for a null cache, an empty URI, no connectivity, or an entry not in the cache,
	 * and true for any other cached entry whether or not a file was found.
	 */
	public final boolean deleteCache(final String fromUri)
	{
		if (cache == null
				|| fromUri == null
				|| fromUri.length() == 0)
				return false;		

				if (ConnectivityChecks.isConnected())
				{
					if (cache.isCached(fromUri))
					{
						String toPath = cache.getFilePath(fromUri);
						
						
						if (toPath != null && toPath.length() > 0)
						{
							File file = new File(toPath);
							
							// An existing file is handed to a FileReadTask with a
							// FileCheckCallback for this URI and path; a missing one just leaves
							// the entry not playable and READY.
							if (file.exists())
							{
								FileReadTask fileCheck = new FileReadTask(new FileCheckCallback(this, fromUri, toPath));
									
									fileCheck.execute(toPath);
							}
							else
							{
								cache.setPlayable(fromUri, false);
								cache.setStatus(fromUri, CacheState.READY);
							}
						}
					
						return true;
					}
				}
			

		return false;					
	}	
	
	/**
	 * Sends the CANCEL action to FileDownloader only when the entry's status is DOWNLOADING, so a
	 * QUEUED entry is not cancelled here; the status itself changes only when a CANCELLED
	 * broadcast reaches the downloader receiver.
	 */
	public final void cancelDownload(String fromUri)
	{
		if (cache == null
				|| fromUri == null
				|| fromUri.length() == 0)
				return;				
		
		CacheState status = cache.getStatus(fromUri);			
		
		if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING)
		{
			Intent msg = new Intent("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.action.CANCEL",
									null,
									getApplicationContext(),
									FileDownloader.class);

			msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);

			startService(msg);
		}
	}

	/**
	 * Ignores an empty name, a null cache, or a second save of the file already being saved.
	 * saving and savingFile are set before the worker starts so the saver receiver can match its
	 * reply.
	 */
	private void saveCache(String filename)
	{
		if (filename == null
				|| filename.length() == 0
				|| cache == null
				|| filename.equals(savingFile))
			return;

		Intent cacheSaver = new Intent(this, AudioCacheSaver.class);
		
		// The cast requires cache to be an AudioCacheMap, which is what onCreate and the loader
		// receiver assign.
		cacheSaver.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		cacheSaver.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);

		saving = true;
		savingFile = filename;
		
		startService(cacheSaver);
	}

	/**
	 * With nothing loaded yet the file is loaded at once; otherwise a different file becomes
	 * pending and the current map is saved first. Example: with a.dat loaded, switchCache("b.dat")
	 * then switchCache("c.dat") before the save ends leaves pendingFile as c.dat, the second
	 * saveCache returns early, and only c.dat is loaded.
	 */
	public final void switchCache(String filename)
	{
		

		if (filename == null
				|| filename.length() == 0)
			return;

		if (loadedFile == null
				|| loadedFile.length() == 0)
		{
			// Just load the file
			loadCache(filename);
		}
		else
		{
			if (!filename.equals(loadedFile))
			{
				pendingFile = filename;
				saveCache(loadedFile);
			}
			else
			{
				// Switching to the file already loaded cancels any earlier pending switch.
				pendingFile = "";
			}
		}
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.DOWNLOADED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", toPath);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", autoPlay);
		
		sendBroadcast(msg);
	}
	
	final void broadcastDeleted(String fromUri, String filePath)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.DELETED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", filePath);
		
		sendBroadcast(msg);		
	}

	final void broadcastDownloading(String fromUri, String filePath)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.DOWNLOADING");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", fromUri);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TO_PATH", filePath);

		sendBroadcast(msg);				
	}
	
	final void broadcastErrorMessage(String fromUri, String message)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE", message);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILE", fromUri);
		
		sendBroadcast(msg);						
	}

	
	final void broadcastError()
	{
		Intent msg = new Intent();
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILE", "");
		
		sendBroadcast(msg);						
	}
		
	final void broadcastFileError(String filePath)
	{
		Intent msg = new Intent();
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILE", filePath);
		
		sendBroadcast(msg);						
	}
	
	final void broadcastStatusChange(String fileName, CacheState status)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.STATUS_CHANGE");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATUS", status.name());
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILE", fileName);
		
		sendBroadcast(msg);				
	}

	final void broadcastSaved(String filename)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.SAVED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);
		
		sendBroadcast(msg);
	}

	final void broadcastLoaded(String filename)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.LOADED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);
		
		sendBroadcast(msg);
	}

	final void broadcastCancelled(String filename)
	{
		Intent msg = new Intent();
		
		msg.setAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast.CANCELLED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);
		
		sendBroadcast(msg);
	}
	
	/**
	 * Starts the loader without saving the current map; switchCache is the path that saves first.
	 * A repeat request for the file already loading is ignored, and loadingFile is set before the
	 * worker starts so the loader receiver can match its reply.
	 */
	final void loadCache(String filename)
	{
		if (filename == null
				|| filename.length() == 0
				|| cache == null
				|| filename.equals(loadingFile))
			return;

		Intent cacheLoader = new Intent(this, AudioCacheLoader.class);

		cacheLoader.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME", filename);

		loading = true;
		loadingFile = filename;
		
		startService(cacheLoader);
		
		// Remove from pending if pending, since we've started loading it now
		if (filename.equals(pendingFile))
		{
			pendingFile = "";
		}				
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
	    return new ServiceBinder(this);
	}
	
	 /**
	  * Returning true asks the system to call onRebind when a client binds again after all have
	  * unbound.
	  */
	 @Override
	 public boolean onUnbind(Intent intent)
	 {
		 return true;
	 }


	@Override
    public void onCreate() 
	{
		// Initialised first because download and deleteCache call ConnectivityChecks.isConnected.
		ConnectivityChecks.init(this);

		// A missing map or the EMPTY sentinel is replaced with a new map before the listener is
		// attached.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		cache.setListener(new AudioCacheServiceListener(this));
		
		// Each receiver is created and registered only while its field is null, and registering
		// the saver and loader receivers also resets their job state to idle.
		if (downloaderReceiver == null)
		{
			IntentFilter f = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.DOWNLOADING");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.CANCELLED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.FileDownloader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, f);			
		}	
		if (saverReceiver == null)
		{
			IntentFilter f = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.SAVED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.CANCELLED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheSaver.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			
			if (saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, f);
				
				saving = false;
				savingFile = "";
			}
		}		
		if (loaderReceiver == null)
		{
			IntentFilter f = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.LOADED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.CANCELLED");
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCacheLoader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			
			if (loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, f);
				
				loading = false;
				loadingFile = "";
			}
		}				
	}

	/**
	 * RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of these
	 * receivers; older versions use the plain registration.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered before cache is nulled, so no result broadcast handled after
		// this point can reach a null map.
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}		
		
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			
			saverReceiver = null;			
			saving = false;
			savingFile = "";
		}		
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			
			loaderReceiver = null;			
			loading = false;
			loadingFile = "";
		}					
		
		// Runs after savingFile is reset to empty, since saveCache skips a file equal to
		// savingFile; an empty loadedFile makes it return at once. The saver's reply can no longer
		// be received because its receiver is gone.
		saveCache(loadedFile);

		if (cache != null)
			cache.setListener(null);

		cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();

		
		if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.START"))
		{
			
		}		
		else if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.SAVE_CACHE"))
		{
			// SAVE_CACHE and LOAD_CACHE fall back to the default cache file name when no FILENAME
			// is given; LOAD_CACHE loads directly without saving the current map first.
			String fileName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");

			if (fileName == null || fileName.length() == 0)
				fileName = "com.talnelor.chalisa.sangrah.hindi.app_cache.dat";

			saveCache(fileName);
		}		
		else if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.LOAD_CACHE"))
		{
			String fileName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FILENAME");

			if (fileName == null || fileName.length() == 0)
				fileName = "com.talnelor.chalisa.sangrah.hindi.app_cache.dat";

			loadCache(fileName);
		}				
		else if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.SET_ITEM"))
		{
						
		}				
		else if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD"))
		{
			// The OVERWRITE extra maps to download's reDownload flag, forcing a fresh fetch when
			// true.
			download(intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI"),
		  			  intent.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.OVERWRITE", false),
		  			  intent.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false));
		}				
		else if (action.equals("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE"))
		{
			deleteCache(intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI"));
		}	
		
		// With START_NOT_STICKY, if the process is killed the system does not restart the service
		// to redeliver this command.
		return START_NOT_STICKY;
	}

}
