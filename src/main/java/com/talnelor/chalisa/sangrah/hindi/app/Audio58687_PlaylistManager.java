/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, taking queued
 * Intents one after another and announcing each result with its own broadcast action. The static
 * currentPlaylist holds the last loaded or expanded playlist and is the input for EXPAND and SAVE,
 * so a LOAD or a setCurrentPlaylist call must fill it first. Every phase change is kept in the
 * status field and committed to private SharedPreferences, which the static is... helpers read
 * without needing the service object. CANCEL is intercepted in onStartCommand on the main thread,
 * setting the volatile flag and cancelling the current file task or builder while a job runs.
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

public class Audio58687_PlaylistManager extends IntentService {

    /**
     * A preferences file of its own holds the status under key STATUS, readable through
     * getStoredStatus from any ContextWrapper.
     */
    private static final String SHARED_PREF_NAME = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager";
    private static final String SHARED_PREF_STATUS_KEY = "STATUS";
    /**
     * Holds the last value given to setStatus; broadcastError and the NOT_LOADED broadcast put its
     * name into EXTRA_STATUS. Volatile since onDestroy reads it on the main thread and
     * onHandleIntent writes it on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public static final String ACTION_LOAD = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.CANCEL";

    /**
     * Unlike the action and broadcast names, the extra keys have no per-service segment, so a key
     * by itself does not show which service set it.
     */
    private static final String EXTRA_PREFIX = "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Maximum file age in milliseconds; zero or negative accepts any age, and a missing extra
     * means 24 hours.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Only EXPAND reads this; when true, the expanded playlist goes to savePlaylist under
     * EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = "com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Kept in fields so onStartCommand and onDestroy on the main thread can reach and cancel the
     * current job's file task and builder; each job overwrites them and nothing clears them.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder expander;
    /**
     * Static, so it survives across the instances IntentService creates and destroys between
     * bursts of work; only a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by a CANCEL in onStartCommand and never cleared in this class, so every later job on the
     * same instance sees it; a fresh instance starts with false.
     */
    private volatile boolean cancelRequested;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audio58687_PlaylistManager() {
        super("Audio58687_PlaylistManager");
    }

    /**
     * Gives back the file's playlist only if the read was neither cancelled nor failed and the
     * file is young enough, else null. Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING,
     * and stays at the caller's LOADING when the read is cancelled or fails without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist newPlaylist;
        newPlaylist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taking the time before reading keeps the read's own duration out of the age.
                long now = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long difference = now - playlistFile.timestamp;
                    // Under the default 86400000, a file stamped one hour ago has difference
                    // 3600000 and is FRESH; one stamped 25 hours ago has 90000000 and is STALE. A
                    // future timestamp makes difference negative and counts as STALE unless
                    // maxAgeMillisecs is zero or less.
                    if (maxAgeMillisecs <= 0 || (difference >= 0 && difference <= maxAgeMillisecs)) {
                        newPlaylist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // As a subclass of IOException, FileNotFoundException needs the earlier catch to
                // map a missing file to NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Reads the persisted status, or UNKNOWN if none was ever written. valueOf throws if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStoredStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_PREF_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(
                        sharedPreferences.getString(SHARED_PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on, with no LOAD needed.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED carrying the name; a null
     * playlist, a null or empty name, or an IOException from write sets ERROR_SAVING and sends an
     * error broadcast with the filename when non-null and no playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The writer now sits in playlistFile where CANCEL and onDestroy see it; onDestroy
            // skips it while status is SAVING, so a stopping service does not cancel the write.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    // Committing SAVED before broadcasting means a receiver calling
                    // isSavingOrExpanding already sees the save as over.
                    setStatus(PlaylistStatus.SAVED);
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(Audio58687_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit is synchronous, so every broadcast sent after setStatus arrives with the stored
     * status already updated.
     */
    private void setStatus(final PlaylistStatus value) {
        this.status = value;
        SharedPreferences sharedPreferences =
                getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_STATUS_KEY, value.name());
                editor.commit();
            }
        }

    }

    /**
     * EXTRA_STATUS is taken from the status field, which is why callers store the error or cancel
     * status before calling; filename and playlistId are included only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcastIntent);
    }

    /**
     * These read the persisted value rather than the field, so they answer from any component even
     * with no instance running, giving whatever was last committed.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStoredStatus(context) ==  PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus loadStatus = getStoredStatus(context);
        return loadStatus ==  PlaylistStatus.LOADING ||
                loadStatus ==  PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING; a load in progress yields false.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus loadStatus = getStoredStatus(context);
        return loadStatus ==  PlaylistStatus.SAVING ||
                loadStatus ==  PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the file task is left alone so a write can complete; the builder
        // is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            /***********************************************************************/
            /*****************************    LOAD    ******************************/
            /***********************************************************************/

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored ahead of the filename check, so a rejected request still goes
                // through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 equals 24 × 60 × 60 × 1000 milliseconds; values of zero or less turn
                // off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000); // 24 hour default
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // check for cancellation during loadPlaylist(...)
                    if (cancelRequested ||
                            ((playlistFile != null) && (playlistFile.isCancelled())) ||
                            (expander != null && expander.isCancelled())) {
                        // Three signals count as cancellation: the flag, a file task marked
                        // cancelled from the main thread, or a cancelled builder from an earlier
                        // EXPAND on this instance. It takes priority even over a playlist
                        // loadPlaylist returned, which is then discarded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load changes currentPlaylist; STALE, NOT_FOUND and
                            // errors keep the old one.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    } else {
                        // Covers STALE, NOT_FOUND, ERROR_LOADING, and a read that failed without
                        // throwing, for which EXTRA_STATUS still says LOADING; receivers
                        // distinguish them by EXTRA_STATUS.
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
                }
            }

            /***********************************************************************/
            /*****************************   EXPAND   ******************************/
            /***********************************************************************/

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                // A local copy of the static keeps the expansion on one playlist even if
                // setCurrentPlaylist swaps it meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Taken now so cancel and error broadcasts can name the source playlist even
                    // when nothing is built.
                    final String playlistId = sourcePlaylist.getId();
                    // Missing ids default to 0; getStringArray throws Resources.NotFoundException
                    // for an id it cannot resolve, uncaught here, so callers supply all four array
                    // ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes, and savePlaylist then reports ERROR_SAVING;
                    // only an empty string disables saving whatever the flag says.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // check for cancellation before expanding
                    if (cancelRequested) {
                        // A CANCEL received before expansion starts means no builder is made and
                        // playlist stays null.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new builder per expansion sits in the field, so a CANCEL during
                            // build() reaches it.
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                final String[] filesArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                // Seeded with the source's tracks, current index, position and
                                // repeat mode, the builder then appends tracks from the four
                                // resource arrays, keeping the listener's place as the list grows.
                                playlist = expander.setTracks(sourcePlaylist.getTracks())
                                        .setCurrentIndex(sourcePlaylist.getCurrentIndex())
                                        .setPosition(sourcePlaylist.getPosition())
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .addTracks(filesArray, titlesArray, descriptionsArray,
                                                trackTypesArray).build();
                            }
                        }
                    }
                    // check for cancellation during expander.build()
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is committed before the broadcast and any save, which then
                        // moves status on through SAVING to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist becomes the expanded playlist, the starting point
                            // for a later SAVE or EXPAND.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(bcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources or the builder was null, or build() gave no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }

            /***********************************************************************/
            /*****************************    SAVE    ******************************/
            /***********************************************************************/

            else if (ACTION_SAVE.equals(action)) {
                // Saves the current value of currentPlaylist; savePlaylist sets SAVING again and
                // handles a null playlist or missing filename as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }

            /***********************************************************************/
            /*****************************   CANCEL   ******************************/
            /***********************************************************************/

            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start request ahead of queueing, so a CANCEL takes
     * effect immediately rather than after the running job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            /*******************************************************/
            /*****************    CANCEL    ************************/
            /*******************************************************/

            if (Audio58687_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // onHandleIntent checks the flag between steps; marking the tasks directly affects
                // a read or build already in progress.
                cancelRequested = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf stops the service and triggers onDestroy; super still receives the
                // Intent below, and the CANCEL branch of onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
