/*
 * Handles playlist load, expand and save requests one by one on the IntentService worker thread
 * and announces each result by broadcast. onHandleIntent dispatches by action to loadPlaylist, to
 * a builder-based expansion of the cached static playlist, or to savePlaylist. Every step stores a
 * PlaylistStatus through updateStatus, both in a field and in private shared preferences, so the
 * static readStatus helpers work from any context. The static currentPlaylist is shared app-wide
 * and is replaced on a successful load or expansion. A CANCEL intent is caught in onStartCommand
 * on the main thread, marks the active file task or builder cancelled, and stops the service.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio58683_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding only the status; its class-specific name keeps this manager's
	 * status apart from other preference files.
	 */
	private static final String SHARED_PREFERENCES_KEY = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager";
	private static final String STATUS_SHARED_PREFERENCE = "STATUS";

	/**
	 * Requests must carry these exact action strings; CANCEL is acted on in onStartCommand before
	 * it is queued.
	 */
	private static final String ACTION_LOAD = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.CANCEL";

	/**
	 * Results go out with CATEGORY_DEFAULT and no target component, so any receiver registered for
	 * these actions receives them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.ERROR";

	/**
	 * One set of extra keys is used for both requests and broadcasts; for example EXTRA_FILENAME
	 * is read from LOAD and SAVE intents and may be echoed back in LOADED, NOT_LOADED, SAVED and
	 * ERROR broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Sets a playlist to be used by the app.<br/>
	 * No check is done: be careful!<br/>
	 */
	static void setCurrentPlaylist(final Playlist currentPlaylist) {
		// Unsynchronised replacement of the shared playlist; an EXPAND already running keeps its
		// own snapshot.
		Audio58683_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Cached current playlist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Null until set here or by a successful load or expansion.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
	 * Current file used to load or save the playlist.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Current expander used to build the playlist.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * True if the operation should be cancelled as soon as possible.
	 */
	private volatile boolean cancelled;

	/**
	 * Current status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the persisted status, so no service instance is needed. UNKNOWN is returned when the
	 * key was never written; otherwise the stored text is a constant name written by updateStatus
	 * using name().
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus res = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_SHARED_PREFERENCE)) {
			res = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_SHARED_PREFERENCE, PlaylistStatus.UNKNOWN.name()));
		}
		return res;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPAND is counted as saving as well, since an expansion may finish with a save.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	public Audio58683_PlaylistManager() {
		// The name given to IntentService labels its worker thread.
		super("Audio58683_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During a save the file task is not touched, so the write can complete; a pending or
		// running load is marked CANCELLED. A pending or running expansion is cancelled
		// regardless.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before IntentService queues the intent, so a CANCEL reaches
		// running work immediately rather than after it; the fields are volatile because the
		// worker thread reads them.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Only ever set to true, so every later LOAD in this instance ends as
				// CANCELLED_LOADING.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL intents are queued too; onHandleIntent ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written before the name is checked, so a null or empty name replaces
				// it with ERROR_LOADING.
				updateStatus(PlaylistStatus.LOADING);
				// Read all parameters
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files older than one day count as stale; zero or a negative
				// value disables the age check in loadPlaylist.
				final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (fileName != null && !"".equals(fileName)) {
					Playlist receivedPlaylist = loadPlaylist(fileName, maxAgeMilliSeconds);
					// Cancellation takes priority over any result: a playlist read before the
					// CANCEL arrived is discarded and only an error broadcast is sent. The
					// expander test also catches a builder cancelled during an earlier EXPAND in
					// this instance.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// A null result keeps the status loadPlaylist set, such as STALE or
						// NOT_FOUND, which the NOT_LOADED broadcast reports.
						if (receivedPlaylist != null) {
							broadcastPlaylistLoaded(receivedPlaylist, fileName);
						} else {
							broadcastPlaylistNotLoaded(fileName);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so the expansion uses one playlist even if
				// setCurrentPlaylist runs in the meantime.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					Playlist receivedPlaylist = null;
					// Id of the playlist being expanded, reported in error broadcasts
					final String currentPlaylistId = playlist.getId();
					// Read all required parameters
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// All four ids, files included, must name string array resources; a missing
					// extra gives 0.
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this check; savePlaylist then refuses it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Check Cancellation
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else {
						Resources res = getResources();
						if (res != null) {
							// The builder is placed in the field before the arrays are read, so a
							// CANCEL during the build can reach it. It first copies the existing
							// tracks, current index, position and repeat mode, then appends the
							// tracks from the four arrays.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (expander != null) {
								// Reads arrays
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Builds the playlist
								receivedPlaylist = expander. //
										setTracks(playlist.getTracks()). //
										setCurrentIndex(playlist.getCurrentIndex()). //
										setPosition(playlist.getPosition()). //
										setRepeatMode(playlist.getRepeatMode()). //
										addTracks(files, titles, descriptions, trackTypes). //
										build();
							}
						}
					}
					// Check if operation was cancelled in the meanwhile
					if (expander != null && expander.isCancelled()) {
						// Reached when CANCEL or onDestroy cancelled the builder while the arrays
						// were read or build() ran; any built playlist is discarded.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (receivedPlaylist != null) {
						// Status is set before broadcasting so readStatus already reports EXPANDED
						// to receivers; the broadcast also replaces currentPlaylist, and only then
						// does the optional save run, ending in SAVED or ERROR_SAVING.
						updateStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(receivedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(receivedPlaylist, fileName);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist as it is at this moment; a null playlist or a null or
				// empty name ends as ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// No action is required.
			}
		}
	}

	private Playlist loadPlaylist(String fileName, long maxAgeMilliSeconds) {
		Playlist res = null;
		// Held in the field so onStartCommand and onDestroy can mark this read cancelled.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Time is taken before reading, so the read duration does not add to the age.
				long currentTimeStamp = System.currentTimeMillis();
				playlistFile.read(this, fileName);
				// A cancelled or failed read returns null with the status still LOADING;
				// onHandleIntent then sends either CANCELLED_LOADING or NOT_LOADED.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = currentTimeStamp - playlistFile.timestamp;
					// With the default 86,400,000 ms, a file 90,000,000 ms old is STALE while one
					// 3,600,000 ms old is FRESH. A timestamp later than now gives a negative age,
					// which is stale too.
					if (maxAgeMilliSeconds > 0 && (age < 0 || age > maxAgeMilliSeconds)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						res = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught ahead of IOException, so a missing file yields
				// NOT_FOUND instead of ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return res;
	}

	private void savePlaylist(Playlist playlistToSave, String fileName) {
		// Set only when the write returns without IOException; all other paths end in ERROR_SAVING
		// and an error broadcast naming the file.
		boolean fileSaved = false;
		if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
			updateStatus(PlaylistStatus.SAVING);
			// Held in the field while status is SAVING, which keeps onDestroy from cancelling it.
			playlistFile = new PlaylistFile(playlistToSave);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, fileName);
					fileSaved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (fileSaved) {
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} else {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	private void updateStatus(PlaylistStatus newStatus) {
		// The field feeds the STATUS extra of broadcasts; the preference feeds readStatus.
		status = newStatus;
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(STATUS_SHARED_PREFERENCE, newStatus.name());
				editor.commit(); // Synchronous write: the status is read back through readStatus().
			}
		}
	}

	private void broadcastPlaylistExpanded(Playlist receivedPlaylist) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		if (receivedPlaylist != null) {
			// The cache is updated before sendBroadcast, so receivers calling getCurrentPlaylist
			// see the expanded playlist.
			currentPlaylist = receivedPlaylist;
			i.putExtra(EXTRA_PLAYLIST_ID, receivedPlaylist.getId());
		}
		sendBroadcast(i);
	}

	private void broadcastPlaylistLoaded(Playlist receivedPlaylist, String fileName) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		if (receivedPlaylist != null) {
			// Updated before sending, so LOADED receivers can fetch the new playlist with
			// getCurrentPlaylist.
			currentPlaylist = receivedPlaylist;
			i.putExtra(EXTRA_FILENAME, fileName);
		}
		sendBroadcast(i);

	}

	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status loadPlaylist left, for example LOADING, STALE, NOT_FOUND or
		// ERROR_LOADING, so receivers know why nothing loaded.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(i);
	}

	private void broadcastPlaylistSaved(final String fileName) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(i);
	}

	private void broadcastError(final String fileName, final String currentPlaylistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Taken from the status field, so callers must record the failure with updateStatus before
		// calling.
		i.putExtra(EXTRA_STATUS, status.name());
		// Extras are added only when known; expansion errors give no file name, and load and save
		// errors give no playlist id.
		if (fileName != null) {
			i.putExtra(EXTRA_FILENAME, fileName);
		}
		if (currentPlaylistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		}
		sendBroadcast(i);
	}
}
