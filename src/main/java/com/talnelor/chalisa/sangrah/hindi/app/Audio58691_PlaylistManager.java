/*
 * Handles playlist LOAD, EXPAND and SAVE intents sequentially on the IntentService worker thread
 * and announces results through broadcasts whose action names carry 58691, while the extra keys
 * are shared with the other playlist manager. The static current playlist is the hand-off point:
 * LOAD and EXPAND store their result there, and EXPAND and SAVE take their input from it. Every
 * status goes to a volatile field for the broadcasts and is committed to preferences for
 * readStatus and its helpers. CANCEL is handled in onStartCommand on the main thread, where it
 * sets a flag and marks the running file task and builder as cancelled.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio58691_PlaylistManager extends IntentService {
    /**
     * Status most recently set; the ERROR and NOT_LOADED broadcasts copy its name, and onDestroy
     * on the main thread checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * File task of the current load or save; each call replaces it, and the main thread may mark
     * it CANCELLED while the worker thread holds it.
     */
    private volatile PlaylistFile store;
    /**
     * Builder from the latest expansion; it stays after the expansion ends, so a later LOAD in
     * this instance reports cancelled if that builder was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Written by onStartCommand and only read afterwards; once true, the remaining LOAD and EXPAND
     * requests of this instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so every instance of this class in the process sees the same playlist; LOAD and
     * EXPAND write it and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audio58691_PlaylistManager() {
        super("Audio58691_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back a playlist only for a successful, uncancelled read of a store within the age
     * limit; every other path returns null, leaving STALE, NOT_FOUND, ERROR_LOADING or, for a
     * failure reported without an exception, LOADING.
     */
    private Playlist loadPlaylist(String storeName, long maxAgeInMillisecs) {
        Playlist playlist = null;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before the read so that a slow read does not add to the measured age.
                long me = System.currentTimeMillis();
                store.read(this, storeName);
                if (!store.isCancelled() && !store.isFailed()) {
                    long ageOfStore = me - store.timestamp;
                    // Staleness is checked only for a positive limit; a timestamp in the future
                    // gives a negative age and also counts as stale. Example: limit 500, stored
                    // 600 ms ago, so STALE.
                    if (maxAgeInMillisecs > 0 && (ageOfStore < 0 || ageOfStore > maxAgeInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException must be caught before IOException, its superclass, and a
                // missing file is not printed.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * This file's preferences name differs from the other manager's, so each keeps its own status.
     * valueOf throws if the stored name is no longer a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On valid arguments it sets SAVING, writes, then sets SAVED and broadcasts PLAYLIST_SAVED;
     * any invalid argument or write error falls through to a single ERROR_SAVING report.
     */
    private void savePlaylist(final Playlist playlist, final String storeName) {
        boolean ok;

        if (playlist != null && storeName != null && !"".equals(storeName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing store here lets a CANCEL reach this write, while onDestroy does not mark
            // it during SAVING.
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    store.write(this, storeName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", storeName);
                    sendBroadcast(broadcastIntent);
                    ok = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    ok = false;
                }
            } else {
                return;
            }
        } else {
            ok = false;
        }

        // Status first, since broadcastError copies the status field into its extra.
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(storeName, null);
        }
    }

    /**
     * Keeps the field and the stored entry in step; the field feeds broadcasts from this instance,
     * the entry feeds callers of readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString("STATUS", status.name());
                // commit blocks until written, so the stored status is current before the next
                // broadcast goes out.
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Optional extras are only added when present; a null file name, as in a failed SAVE without a
     * name, leaves FILENAME out.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Status checks read preferences rather than the instance, so they work from any component and
     * also return a value left by a run that ended.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING.equals(readStatus(contextWrapper));
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks only tasks still pending or running, and spares the store while SAVING so a write
     * underway is not flagged.
     */
    @Override
    public void onDestroy() {
        if (!PlaylistStatus.SAVING.equals(status)) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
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

    /**
     * Intents arrive here one at a time on the worker thread, so a LOAD queued behind an EXPAND
     * sees the builder that EXPAND left in the field.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String storeName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");
                // If the extra is absent the limit is 86400000 ms, which is 24 hours.
                final long maxAgeInMillisecs = intent.getLongExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An absent or empty file name is rejected before any store is created.
                if (storeName != null && !"".equals(storeName)) {
                    final Playlist playlist = loadPlaylist(storeName, maxAgeInMillisecs);
                    // Any of three cancel signals overrides a successful read: the instance flag,
                    // the store's state, or a cancelled builder from an earlier EXPAND.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting, so PLAYLIST_LOADED receivers can call
                            // getCurrentPlaylist straight away.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", storeName);
                            sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, or
                            // LOADING when the read failed without throwing.
                            broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", storeName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(storeName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(storeName, null);
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.EXPAND".equals(action)) {
                // Without a current playlist the branch ends at once with ERROR_EXPANDING and an
                // error broadcast without ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                final String playlistId;
                final int resIdFiles, resIdTitles, resIdDescriptions, resIdTrackTypes;
                String fileName = "";
                boolean saveAfterExpansion = false;
                if (playlist != null) {
                    // Saved now so later broadcasts still have the id after the local playlist
                    // becomes null.
                    playlistId = playlist.getId();
                    // All four ids fall back to 0, which never names a resource, so each must be
                    // supplied for the array lookups to work.
                    resIdFiles = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", 0);
                    resIdTitles = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", 0);
                    resIdDescriptions = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    resIdTrackTypes = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    fileName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME");
                    // A null name passes this check, so SAVE_AFTER_EXPANDING is honoured and the
                    // later save reports ERROR_SAVING for the missing name.
                    if (!"".equals(fileName)) {
                        saveAfterExpansion = intent.getBooleanExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (!cancelled && playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Published to the field before use so onStartCommand can cancel it
                            // during the build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                // The builder receives the existing tracks and playback settings,
                                // then the resource arrays through addTracks, and build produces
                                // the replacement playlist.
                                playlist =
                                        expander
                                                .setTracks(playlist.getTracks())
                                                .setCurrentIndex(playlist.getCurrentIndex())
                                                .setPosition(playlist.getPosition())
                                                .setRepeatMode(playlist.getRepeatMode())
                                                .addTracks(filenames, titles, descriptions, trackTypes)
                                                .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        // Only cancellation leads here, because playlist cannot be null inside
                        // this branch.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A builder cancelled during the build takes precedence over its result, giving
                // CANCELLED_EXPANDING instead of EXPANDED.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // The save follows the EXPANDED broadcast and uses the same file name extra
                    // that LOAD uses.
                    if (saveAfterExpansion) {
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.SAVE".equals(action)) {
                // Ensures SAVING is visible even when savePlaylist rejects a null playlist or
                // name, since it then skips its own SAVING step.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME"));
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * CANCEL must act here, on the main thread, because onHandleIntent would only see it after the
     * running task finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks for the stop that triggers onDestroy; the CANCEL intent is still
                // passed to super and reaches onHandleIntent, which ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
