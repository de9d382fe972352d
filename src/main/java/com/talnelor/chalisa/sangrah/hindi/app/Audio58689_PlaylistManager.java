package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Same design as the other manager but with its own preferences name and broadcast actions, so the
 * two keep separate statuses. The extra keys are shared between them.
 */
public class Audio58689_PlaylistManager extends IntentService {

	// Playlist shared with the activity
	private static Playlist currentPlaylist;
	
	// Status is unknown until it is first set
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 

	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Set only in onStartCommand and never cleared, so after a cancel every later load or expand
	 * on this instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	
	public Audio58689_PlaylistManager() {
		super("Audio58689_PlaylistManager");
	}

	/*	Methods for synchronisation with Activity
	 *-------------------------------------------------------------------------*/
	/**
	 * Returns the current playlist, or null
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns true if there is a playlist being expanded
	 */
	static boolean isExpanding(ContextWrapper appContext) {
		return (getStatus(appContext) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus suspectStatus = getStatus(appContext);
		return ((suspectStatus == PlaylistStatus.LOADING) || (suspectStatus == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus suspectStatus = getStatus(appContext);
		return ((suspectStatus == PlaylistStatus.SAVING) || (suspectStatus == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Retrieves the status stored in the preferences
	 */
	static PlaylistStatus getStatus(ContextWrapper appContext) {
		// Return unknown if prefs not found
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Must use the same preferences name as setStatus, or this always returns UNKNOWN.
		SharedPreferences prefs = appContext.getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws if the stored text no longer names a PlaylistStatus constant.
				playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}
	
	/**
	 * Replaces the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Loads a playlist from storage. The age of the playlist is determined by the current time on the device.
	 * If the age of the playlist is not within the maximum age, then the playlist will be ignored.
	 * A maximum age of zero or less accepts any age.
	 */
	private Playlist loadPlaylist(String playlistStoreFilename, long maxAgeMilliseconds) {
		Playlist loadedPlaylist = null;
		playlistStore = new PlaylistFile(); // Set up a file for loading from
		if (playlistStore != null) {
			try {
				long currentMilliseconds = System.currentTimeMillis();
				playlistStore.read(this, playlistStoreFilename);
				// A cancelled or failed load sets no status, so it stays LOADING for the caller to
				// resolve.
				if(!(playlistStore.isCancelled() || playlistStore.isFailed())) {
					long playlistAge = currentMilliseconds - playlistStore.timestamp;
					// A negative age, meaning a timestamp in the future, is treated as stale
					// unless maxAge is zero or less. Example: maxAge 86400000 and age 90000000
					// gives STALE.
					if ((maxAgeMilliseconds <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliseconds))) {
						loadedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// No big deal, just ignore file load
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Writes a playlist to a storage
	 */
	private void savePlaylist(Playlist savingPlaylist, String playlistStoreFilename) {
		boolean errorInSaving = false;
		// A null playlist or a null or empty name ends in ERROR_SAVING and an error broadcast.
		if (!((savingPlaylist == null) || (playlistStoreFilename == null))) {
			if (!("".equals(playlistStoreFilename))) {
				setStatus(PlaylistStatus.SAVING);
				playlistStore = new PlaylistFile(savingPlaylist); // Set up a file for saving to
				if (playlistStore != null) {
					try {
						playlistStore.write(this, playlistStoreFilename);
						setStatus(PlaylistStatus.SAVED);
						
						// Send a broadcast with the name of the file
						Intent broadcastNotification = new Intent();
						broadcastNotification.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcastNotification.addCategory(Intent.CATEGORY_DEFAULT); 
						broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", playlistStoreFilename);
						sendBroadcast(broadcastNotification);
					} catch (IOException e) {
						errorInSaving = true;
						e.printStackTrace();
					}
				} else {
					return;
				}
			} else {
				errorInSaving = true;
			}
		} else {
			errorInSaving = true;
		}
		if (errorInSaving == true) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistStoreFilename, null);
		}
		
	}

	/**
	 * Updates the status of the service, and saves it for quick retrieval
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		// The activity reads the status from the preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				// commit is synchronous, so the status is stored before any broadcast that
				// follows.
				prefsEditor.commit();
			}
		}		
	}
	
	private void broadcastError(String playlistFilename, String playlistId) {
		// Send a broadcast with an error
		Intent broadcastNotification = new Intent();
		broadcastNotification.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.ERROR");
		broadcastNotification.addCategory(Intent.CATEGORY_DEFAULT); 
		broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null) {
			broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (playlistId != null) {
			broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastNotification);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish, so no half-written file is left behind.
		if ( 
			 (status != PlaylistStatus.SAVING) // Saving is left to finish
			&&(playlistStore != null)
			&&((playlistStore.isPending()) || (playlistStore.isRunning())) // Active task
		   ) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (
				(playlistExpander != null)
			&&	(
						(playlistExpander.isPending()) 
					|| 	(playlistExpander.isRunning()) // Active task
				)
			) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Receive the intents to load, expand, save or cancel.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Service must be started with an intent
		if (intent != null) {
			final String action = intent.getAction(); 
	
			// 1) Load ------------------------------------------------------------
			if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Load from storege
				String playlistStoreFilename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms, that is 1000 * 60 * 60 * 24. A value of zero or less
				// turns off the age check.
				long maxAgeMilliseconds = intent.getLongExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); // Default: 24 hours
				if (!((playlistStoreFilename == null) || ("".equals(playlistStoreFilename)))) {
					Playlist tempPlaylist = loadPlaylist(playlistStoreFilename, maxAgeMilliseconds);
					// Also catches a cancel applied to a builder left from an earlier intent.
					if (cancelRequested || 
						((playlistStore != null) && (playlistStore.isCancelled())) ||
						((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistStoreFilename, null);
					} else {
						if (tempPlaylist != null) {
							if (tempPlaylist != null) {
								// Broadcast the status
								Intent broadcastNotification = new Intent();
								broadcastNotification.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastNotification.addCategory(Intent.CATEGORY_DEFAULT); 
								currentPlaylist = tempPlaylist;
								broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", playlistStoreFilename); // This is the filename from which the playlist was loaded 
								sendBroadcast(broadcastNotification);
							}
						} else {
							// Broadcast that no playlist was loaded
							Intent broadcastNotification = new Intent();
							broadcastNotification.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastNotification.addCategory(Intent.CATEGORY_DEFAULT); 
							broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
							broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", playlistStoreFilename); // This is the filename from which the playlist was supposed to load 
							sendBroadcast(broadcastNotification);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistStoreFilename, null);
				}
				
			// 2) Expand ------------------------------------------------------------
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist tempPlaylist = currentPlaylist; 
				if (tempPlaylist != null) {
					// Kept so error broadcasts still carry the id after tempPlaylist changes.
					final String expandedPlaylistId = tempPlaylist.getId(); // Old playlist ID, used in error broadcasts
					// Extract expando info, and create playlist
					// 1) Resource ids of replacement data (string arrays)
					int filenamesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// 2) Save: a flag indicating whether the playlist should be resaved after expansion, and the filename of the playlist
					// Check that filename is not empty
					String saveExpandedPlaylistFilenameString = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME"); // Used to save the expanded playlist, if requested 
					// A null filename passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveExpandedPlaylist = ((!("".equals(saveExpandedPlaylistFilenameString))) && (intent.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
					if (cancelRequested) {
						// Handle cancel instantly
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tempPlaylist.getId());
						tempPlaylist = null;
					} else {
						// Create a build (list of playlist data)
						if (tempPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistExpander = new PlaylistBuilder(tempPlaylist.getId(), tempPlaylist.getName()); // Template for the bulding up of playlist data
								if (playlistExpander != null) {
									// Rebuild the playlist entirely
									String[] filenames = resources.getStringArray(filenamesResId); 
									String[] titles = resources.getStringArray(titlesResId); 
									String[] descriptions = resources.getStringArray(descriptionsResId); 
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									tempPlaylist = playlistExpander
											.setTracks(tempPlaylist.getTracks())
											.setCurrentIndex(tempPlaylist.getCurrentIndex()) 
											.setPosition(tempPlaylist.getPosition())
											.setRepeatMode(tempPlaylist.getRepeatMode())
											.addTracks(filenames, titles, descriptions, trackTypes)
											.build();					
								} else {
									tempPlaylist = null;
								}
							} else {
								tempPlaylist = null;
							}
						} 
					}
					// Check whether an earlier cancel call overrides any previous state
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					} else {
						if (tempPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (tempPlaylist != null) {
								// Broadcast the status
								Intent broadcastNotification = new Intent();
								broadcastNotification.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastNotification.addCategory(Intent.CATEGORY_DEFAULT); 
								currentPlaylist = tempPlaylist;
								broadcastNotification.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", tempPlaylist.getId());
								sendBroadcast(broadcastNotification);
							}
							if (saveExpandedPlaylist) {
								savePlaylist(tempPlaylist, saveExpandedPlaylistFilenameString);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, expandedPlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			// 3) Save ------------------------------------------------------------
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME"));

			// 4) Cancel ------------------------------------------------------------
			} else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}

	/**
	 * Handles cancel requests as soon as they arrive, before queued intents are processed
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction(); 
			// This runs on the main thread on arrival, so a cancel reaches running tasks ahead of
			// the queue.
			if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.CANCEL".equals(action)) {
				// Mark all the processes for cancellation
				cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stop this service
				stopSelf();
			}
		}
		
		// The intent is still queued, so onHandleIntent also receives the cancel.
		return super.onStartCommand(intent, flags, startId);
	}
}
