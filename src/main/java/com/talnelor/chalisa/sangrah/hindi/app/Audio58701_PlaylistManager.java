/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * saved playlist file and accepts it only if it is recent enough, EXPAND rebuilds the current
 * playlist with extra tracks from string-array resources, and SAVE writes the current playlist to
 * a file. Results go out as broadcasts, and a loaded or expanded playlist is kept in a static
 * field that other components read through getCurrentPlaylist. Each job records its progress in
 * private shared preferences, so the static status queries work without a handle on the service.
 * EXPAND and SAVE act on that static playlist, so they need an earlier successful LOAD or a call
 * to setCurrentPlaylist. CANCEL takes effect in onStartCommand on the main thread, because a
 * queued intent would only run after the job it is meant to stop.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A background service that loads, expands and saves the current audio playlist.
 */
public class Audio58701_PlaylistManager extends IntentService {
    //The file where the playlist manager's status is saved to.
    private static final String SHARED_PREFS_NAME = "com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager";

    /**
     * Static, so it outlives each service instance and is shared with every caller in the process;
     * it changes only after a successful load or expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    //Set when a cancel request arrives.
    private volatile boolean cancelled;
    /**
     * Holds the last value passed to updateStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file task of the current load or save, kept in a field so onStartCommand and onDestroy
     * on the main thread can mark it cancelled while the worker thread uses it; volatile makes
     * that write visible across the two threads.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * The builder of the current expansion, kept so a cancel request or onDestroy can call cancel
     * on it while build runs on the worker thread.
     */
    private volatile PlaylistBuilder expander;


    public Audio58701_PlaylistManager() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("Audio58701_PlaylistManager");
    }

    /**
     * Gets the playlist that was last loaded or expanded.
     *
     * @return The currently loaded playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expansion succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Loads the persisted playlist, unless it is older than the given maximum age.
     *
     * @param filename
     *         The name of the file from which to load the persisted playlist.
     * @param maxAgeInMillisecs
     *         The maximum age of the playlist file (in milliseconds)
     *
     * @return a playlist object, or null if none could be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist result = null;
        // A new PlaylistFile for each call, stored in the field before reading so a cancel
        // arriving during the read reaches this task.
        playlistStore = new PlaylistFile();
        //Load the persisted playlist
        if (playlistStore != null) {
            try {
                //Get the current timestamp
                long now = System.currentTimeMillis();
                playlistStore.read(this, filename);
                // No new status is written here: a cancelled read is turned into CANCELLED_LOADING
                // by onHandleIntent's cancel check, while a failed one leaves the status at
                // LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed())
                    return null;
                long age = now - playlistStore.timestamp;
                // A maxAge of 0 or less switches the age check off; otherwise the file is stale if
                // its timestamp lies in the future (age < 0) or more than maxAge in the past.
                // Example: with the default 86400000 ms and a file saved 90000000 ms ago, 90000000
                // > 86400000 gives STALE and a null result.
                if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs))
                    updateStatus(PlaylistStatus.STALE);
                else {
                    // FRESH is recorded only after getPlaylist returns; its return value is the
                    // result.
                    result = playlistStore.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException err) {
                // A missing file is reported as NOT_FOUND; this catch must stay ahead of the
                // IOException one, since FileNotFoundException is its subclass.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException err) {
                err.printStackTrace();
                // Any other read error gives ERROR_LOADING and a null result.
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the current status of the playlist manager
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned while nothing has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist current) {
        // Lets another component install a playlist for a later EXPAND or SAVE without a LOAD.
        Audio58701_PlaylistManager.currentPlaylist = current;
    }

    /**
     * Saves a new playlist in the persistent store.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING and an ERROR broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // The save task is held in the same field as a load's task, replacing it.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null)
                return; //Ain't got no store
            try {
                // SAVED and the PLAYLIST_SAVED broadcast follow only a write that returned without
                // throwing.
                playlistStore.write(this, filename);
                this.updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_SAVED");

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Returning here keeps the success path away from the error reporting below.
                return;
            } catch (IOException err) {
                // The IOException is only printed; the error is reported as ERROR_SAVING below.
                err.printStackTrace();
            }
        }
        // Status is set before broadcastError, which copies it into the STATUS extra.
        this.updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the local status and persists it in the shared preferences.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set first, so broadcasts from this instance carry the new value even if the
        // preferences cannot be written.
        this.status = newStatus;
        SharedPreferences sp = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so once this returns any readStatus call sees the
                // new value; it blocks the calling thread, which for every job here is the worker
                // thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is the status field, so callers record their status first; FILENAME and
        // PLAYLIST_ID are added only when non-null.
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);

    }

    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects the last step any instance recorded,
        // even after the service has stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = readStatus(context);
        return (current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = readStatus(context);
        // SAVING is recorded both by a SAVE intent and inside savePlaylist, including a save after
        // expanding.
        return (current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save is left running so its write can finish; a pending or running load has its task
        // state set to CANCELLED directly.
        if (this.status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // A pending or running expansion is cancelled so its build can stop.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the worker thread; intents are handled one at a time in arrival order, and a
        // CANCEL has already taken effect in onStartCommand before its turn comes.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.LOAD".equals(action)) {
                {

                    // LOADING is recorded before the filename is checked, so isLoadingOrExpanding
                    // is true for the whole job.
                    updateStatus(PlaylistStatus.LOADING);
                    final String filename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");
                    // The default maximum age is 86400000 ms, which is 24 hours; a value of 0 or
                    // less accepts the file whatever its age.
                    final long maxAgeMillisecs = intent.getLongExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                    Playlist loaded;
                    // A null or empty filename gives ERROR_LOADING and an ERROR broadcast without
                    // any read.
                    if (filename != null && !"".equals(filename))
                        loaded = loadPlaylist(filename, maxAgeMillisecs);
                    else {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // Checked after the read, so a cancel arriving during it wins over its result;
                    // cancelled stays true once set, and an expander cancelled by an earlier
                    // EXPAND in this instance also trips the check, ending later loads in this
                    // instance here.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (loaded != null) {
                        if (loaded != null) {
                            //Inform the app a playlist has loaded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before sendBroadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            Audio58701_PlaylistManager.currentPlaylist = loaded;
                            loadedIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // STATUS tells why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING after a failed read.
                        Intent failedIntent = new Intent();
                        failedIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        failedIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
                        failedIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(failedIntent);
                    }
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is recorded first, so isExpanding is true while the builder runs.
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist expanded = null;
                Playlist current = Audio58701_PlaylistManager.currentPlaylist;
                // Without a current playlist there is nothing to extend, so the else branch
                // reports ERROR_EXPANDING with neither filename nor id.
                if (current != null) {
                    String playlistId = current.getId();
                    // The four resource ids default to 0; callers must pass existing string-array
                    // ids, since getStringArray throws Resources.NotFoundException otherwise.
                    int filesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");

                    boolean saveAfterExpanding = false;
                    // Only an empty filename turns saving off here; a null one still lets
                    // SAVE_AFTER_EXPANDING through, and savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(saveFilename))
                        saveAfterExpanding = intent.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel received before this point skips the build entirely.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored before build runs so a cancel request can
                            // reach it.
                            expander = new PlaylistBuilder(current.getId(), current.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder is seeded with the current index, position, repeat
                                // mode and tracks, then given the four resource arrays through
                                // addTracks; a null from build leads to ERROR_EXPANDING below.
                                expanded = expander.setCurrentIndex(current.getCurrentIndex())
                                        .setPosition(current.getPosition())
                                        .setRepeatMode(current.getRepeatMode())
                                        .setTracks(current.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled build is reported
                    // as CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            //Inform the app a playlist has been expanded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            Audio58701_PlaylistManager.currentPlaylist = expanded;
                            loadedIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(loadedIntent);
                        }
                        // The save runs after EXPANDED is broadcast, so the status moves on to
                        // SAVING and then SAVED or ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding)
                            savePlaylist(expanded, saveFilename);
                    } else {
                        // Reached when build returned null or resources were unavailable.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.SAVE".equals(action)) {
                //Saves a playlist to cache (persistent store).
                updateStatus(PlaylistStatus.SAVING);
                // SAVING was recorded before this, so isSavingOrExpanding is true during the
                // write; a null static playlist or a missing filename ends in ERROR_SAVING.
                Playlist playlist = Audio58701_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.CANCEL".equals(action)) {
                //Cancel current task
                //Handled in onStartCommand()
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread when the intent is delivered, before it is queued, so it
            // reaches a job already running on the worker thread.
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.CANCEL".equals(action)) {
                // Never reset within this instance, so every later LOAD or EXPAND it handles ends
                // as cancelled.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks for the service to stop, which leads to onDestroy and its cancel
                // checks.
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent, where the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
