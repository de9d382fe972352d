/*
 * Runs playlist load, expand and save requests as an IntentService. onHandleIntent takes queued
 * intents one at a time on a worker thread, dispatches on the action string and reports outcomes
 * as broadcasts carrying the filename, playlist id or status as extras. LOAD reads a stored
 * playlist through PlaylistFile and accepts it only when its timestamp is within a maximum age.
 * EXPAND appends tracks from string-array resources to the current playlist through
 * PlaylistBuilder and can then save it, and SAVE writes the current playlist. That playlist lives
 * in a static field that other code in the process reads or replaces, so EXPAND and SAVE need it
 * set first. Each status change is committed to a private preferences file for readStatus and the
 * is... helpers, and CANCEL is acted on in onStartCommand on the main thread, where it marks the
 * running store or builder cancelled and stops the service.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio58702_PlaylistManager extends IntentService {

    /**
     * Last status set by setStatus. It is copied into broadcast extras and read by onDestroy to
     * decide whether to cancel the store. It is volatile because onStartCommand and onDestroy run
     * on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and read by LOAD and EXPAND on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Reader or writer for the latest load or save, replaced on each one, so onStartCommand and
     * onDestroy can only reach the most recent store.
     */
    private volatile PlaylistFile store;
    /**
     * Builder from the latest EXPAND. It stays set afterwards, and LOAD also checks whether it was
     * cancelled.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Static, so it outlives each service instance and is shared with callers in the same process.
     * It is written on successful LOAD and EXPAND and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    // Intent Actions (inputs)
    public static final String
            ACTION_LOAD = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.action.CANCEL";

    // Intent Broadcast actions (outputs)
    public static final String
            BROADCAST_PLAYLIST_LOADED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager.broadcast.ERROR";

    // Intent Extra keys
    public static final String
            EXTRA_FILENAME = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_STATUS = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS",
            EXTRA_FILES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_MAX_AGE_MILLISECS = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_SAVE_AFTER_EXPANDING = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the status under the STATUS key. setStatus and readStatus both
     * use it, so callers can query status without binding to the service.
     */
    public static final String
            PLAYLIST_MANAGER_PREFERENCES_FILE = "com.talnelor.chalisa.sangrah.hindi.app.Audio58702.PlaylistManager",
            PLAYLIST_MANAGER_PREFERENCES_STATUS_KEY = "STATUS";

    // default value of maximum age of existing playlist store is 24 hours.
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

    /**
     * The name passed to super names the worker thread that IntentService uses for onHandleIntent.
     */
    public Audio58702_PlaylistManager() {
        super("Audio58702_PlaylistManager");
    }

    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the read ends neither cancelled nor failed and the age
     * check passes. Otherwise it returns null and leaves the reason in status: STALE, NOT_FOUND,
     * ERROR_LOADING, or LOADING unchanged when the store reports cancelled or failed without
     * throwing.
     */
    private Playlist loadPlaylist( String filename, long maxPlaylistStoreAge ) {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before the read, so the time spent reading does not count toward the
                // measured age.
                long now = System.currentTimeMillis();
                store.read(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example with the default limit of 86,400,000 ms: a store stamped 90,000,000
                    // ms before now is STALE. A store stamped 1,000 ms after now gives a negative
                    // age and is also STALE. A limit of 0 or less accepts any age.
                    long elapsedTime = now - store.timestamp;
                    // if maxPlaylistStoreAge <= 0
                    // then skip this check - always assume fresh
                    // else check the age of the store
                    if ((maxPlaylistStoreAge > 0) && (elapsedTime < 0 || (elapsedTime > maxPlaylistStoreAge))) {
                        // clock reset problem or playlist is too old - too stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // fresh not-stale playlist
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch ( FileNotFoundException e ) {
                // A missing file is reported as NOT_FOUND rather than as a load error. This catch
                // must come before the IOException one, since FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored text is not a
     * PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus( ContextWrapper contextWrapper ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistManagerPreferences = contextWrapper.getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES_FILE,
                Context.MODE_PRIVATE
        );
        if (playlistManagerPreferences != null && playlistManagerPreferences.contains(PLAYLIST_MANAGER_PREFERENCES_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                    playlistManagerPreferences.getString(PLAYLIST_MANAGER_PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    /**
     * These helpers read the persisted status, so they reflect the last setStatus of this service
     * even after the instance that set it has stopped.
     */
    static boolean isExpanding( ContextWrapper contextWrapper ) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding( ContextWrapper contextWrapper ) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist( Playlist p ) {
        currentPlaylist = p;
    }

    /**
     * Writes through a new PlaylistFile and broadcasts SAVED with the filename. A null playlist, a
     * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        if ( (playlist != null) && (filename != null) && !"".equals(filename) ) {
            // SAVING is set before the store is replaced, because onDestroy skips cancelling the
            // store only while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFile(playlist);
            if ( store == null ) return;
            try {
                store.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast playlist saved.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                // Returns early so the error steps below run only when the guard or the write
                // fails.
                return;
            }
            catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first so broadcasts built right after see the new value. It then commits
     * to preferences synchronously, so readStatus in other components sees the change once this
     * returns.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        SharedPreferences playlistManagerPreferences = getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES_FILE,
                Context.MODE_PRIVATE
        );
        if ( playlistManagerPreferences != null ) {
            SharedPreferences.Editor editor = playlistManagerPreferences.edit();
            if ( editor != null ) {
                editor.putString(PLAYLIST_MANAGER_PREFERENCES_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store still pending or running is marked cancelled, except while the status is SAVING.
        if ((status != PlaylistStatus.SAVING) && (store != null)) {
            if ((store.isPending()) || (store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        // A builder still pending or running is cancelled through its own method.
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
     * never overlap within one instance. An action matching none of the constants does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ( ACTION_LOAD.equals(action) ) {

                // Set before the filename is validated, so isLoadingOrExpanding reports true from
                // the start of the request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives DEFAULT_MAX_AGE, and a value of 0 or less turns the age
                // check off.
                long maxPlaylistStoreAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

                if ((filename == null) || ("".equals(filename))) {
                    // Report empty filename error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist( filename, maxPlaylistStoreAge );
                    // Cancellation wins over the load result. The cancel flag, a cancelled store,
                    // or a builder left cancelled by an earlier EXPAND in this instance each give
                    // CANCELLED_LOADING, even if a playlist was read.
                    if ( cancelled || ((store != null) && (store.isCancelled())) || ((expander != null) && (expander.isCancelled())) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // NOT_LOADED carries the status loadPlaylist left, so receivers can tell a
                        // stale store from a missing or unreadable one.
                        if ( playlist == null ) {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadIntent.putExtra(EXTRA_STATUS, status.name());
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadIntent);
                        } else if ( playlist != null ) {
                            if ( playlist != null ) {
                                Intent loadIntent = new Intent();
                                loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting, so a receiver calling
                                // getCurrentPlaylist already gets the new playlist.
                                currentPlaylist = playlist;
                                loadIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadIntent);
                            }
                        }

                    }
                }

            } else if ( ACTION_EXPAND.equals(action) ) {

                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so a later setCurrentPlaylist does not change which playlist this
                // request expands. EXPAND needs an earlier LOAD or setCurrentPlaylist.
                final Playlist blank = currentPlaylist;
                if ( blank != null ) {
                    final String blankPlaylistId = blank.getId();
                    // A missing resource id extra stays 0, and getStringArray throws
                    // Resources.NotFoundException for id 0.
                    final int blankPlaylistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int blankPlaylistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int blankPlaylistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int blankPlaylistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename blocks saving here. With the flag true, "" gives save
                    // false, while a null filename gives save true and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded;
                    // A cancel that arrived before this point skips building and reports
                    // CANCELLED_EXPANDING with the playlist id.
                    if ( cancelled ) {
                        expanded = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, blank.getId());
                    } else if ( blank != null ) {
                        Resources resources = getResources();
                        if ( resources != null ) {
                            // Seeded with the id and name of the current playlist, so the result
                            // keeps both. It is held in the field so CANCEL or onDestroy can
                            // cancel it during the build.
                            expander = new PlaylistBuilder(blank.getId(), blank.getName());
                            if ( expander != null ) {
                                String[] files = resources.getStringArray(blankPlaylistFilesResId);
                                String[] titles = resources.getStringArray(blankPlaylistTitlesResId);
                                String[] descriptions = resources.getStringArray(blankPlaylistDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(blankPlaylistTrackTypesResId);

                                // Carries over the existing tracks, current index, position and
                                // repeat mode, then appends tracks built from the four resource
                                // arrays.
                                expanded =
                                        expander
                                                .setTracks(blank.getTracks())
                                                .setCurrentIndex(blank.getCurrentIndex())
                                                .setPosition(blank.getPosition())
                                                .setRepeatMode(blank.getRepeatMode())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // Checked before the result, so a build cancelled partway reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ( (expander != null) && (expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, blankPlaylistId);
                    } else {
                        if ( expanded != null ) {
                            // The expanded playlist replaces the current one and EXPANDED is sent
                            // before any save starts, so receivers see EXPANDED ahead of SAVED or
                            // the save error.
                            setStatus(PlaylistStatus.EXPANDED);
                            if ( expanded != null ) {
                                Intent expandIntent = new Intent();
                                expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expanded;
                                expandIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                                sendBroadcast(expandIntent);
                            }
                            if ( save ) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, blankPlaylistId);
                        }
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ( ACTION_SAVE.equals(action) ) {
                // Set here and again inside savePlaylist. With no current playlist or no filename,
                // savePlaylist turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist( currentPlaylist, intent.getStringExtra(EXTRA_FILENAME) );
            } else if ( ACTION_CANCEL.equals(action) ) {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it joins the worker queue, so a
     * CANCEL reaches an operation already running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            // Never reset, so LOAD and EXPAND requests handled later by this same instance also
            // report cancelled.
            cancelled = true;
            if ((store != null)) {
                store.state = TaskState.CANCELLED;
            }
            if ((expander != null)) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still handed to super, which queues it for onHandleIntent, where
        // its branch does nothing.
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Reads the status field, so callers set the failing status before calling this. Filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError( String filename, String playlistId ) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if ( filename != null )
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if ( playlistId != null )
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }
}
