/*
 * Activity that lists the tracks of one fixed playlist and drives their playback through the bound
 * AudioService. onCreate inflates the transport controls, then either builds the playlist straight
 * from the Audio58683 resource arrays or, when the tracks can be expanded, asks
 * Audio58683_PlaylistManager to load a saved copy. The manager's broadcasts come back through
 * Audio58683$PlaylistManagerReceiver, which installs the playlist and hands it to the service.
 * onStart binds the audio service and registers three receivers, and onStop undoes all of it, so
 * the receivers and binding are live only between those calls. Shuffle and repeat modes live in
 * the shared preferences file and are reread on every query, while the list scroll position is
 * kept in this activity's own preferences.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lists the Audio58683 tracks and controls playback through the audio service.
 */
public class Audio58683 extends SherlockListActivity implements View.OnClickListener {

    static private boolean sEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar shows Up for the "list"
     * screen.
     */
    static private HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();

    private Audio58683$PlaylistManagerReceiver playlistReceiver;
    /**
     * Created and executed on each onStart with its audio field pointing back here, then cancelled
     * and dropped in onStop.
     */
    private CacheTask                  cacheTask;

    private View                       trackInfoView;
    /**
     * The trackInfo strings and scroll offset are what dialog 2 shows; onSaveInstanceState writes
     * them and onCreate reads them back, so the dialog can refill after the activity is recreated.
     */
    int                                trackInfoScrollY;
    String                             trackInfoTitle;
    String                             trackInfoAlbum;
    String                             trackInfoArtist;
    String                             trackInfoYear;
    String                             trackInfoShoutcast;
    String                             trackInfoDescription;
    /**
     * Item whose details dialog 3 fetches; when it is non-null during onCreate, the playlist loads
     * with a maximum age of 0 instead of one day.
     */
    AudioItem                          trackInfoItem;
    /**
     * Running details task; onDestroy cancels it, and the asset-open failure path in
     * onPrepareDialog clears it.
     */
    ListLoadTask                       trackInfoTask;
    /**
     * Chooses the manager path in onCreate, and makes onStop save the playlist and onRestart
     * reload or re-expand it.
     */
    private boolean                    playlistExpandable;
    /**
     * True only when created without saved state. refreshListAdapter clears it after its one
     * autoplay check, but only once both playlist and audioService exist.
     */
    boolean                            initialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean                    retainingInstance ;
    /**
     * Saved list view state carried from onRestoreInstanceState to onResume, which applies it once
     * and clears it.
     */
    private Parcelable                 listState = null;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and kept null when needRefreshAction
     * is false; the progress spinner shows through its action view.
     */
    private MenuItem                   refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it, and
     * hideRefreshProgress cancels it.
     */
    private boolean                    startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set for expandable playlists and restored
     * from saved state.
     */
    private boolean                    needRefreshAction;
    /**
     * Dialog 2 fills its views only while this is true; it is saved and restored with the instance
     * state.
     */
    boolean                            showingTrackInfo;
    /**
     * Added to list row positions to get playlist indices, both on item clicks and in the context
     * menu.
     */
    private int                        indexOffset;
    /**
     * The playlist the list shows. The playlist receiver replaces this object when loading or
     * expanding finishes, so a reference taken earlier may point at the replaced one.
     */
    Playlist                           playlist;
    /**
     * Last text passed to setTrackTitle; it survives recreation, and the receivers compare it with
     * the no_track string.
     */
    String                             statusText;

    AudioCacheStore                    mediaLoader;

    // Transport controls
    SeekBar                            seekBar;
    /**
     * The transport views are looked up lazily by the methods that set them, and missing views are
     * skipped. onStop nulls seekBar and trackTitleView so that they are fetched again on the next
     * start.
     */
    TextView                           currentTimeView;
    private TextView                   totalTimeView;
    private TextView                   trackTitleView;
    private ImageView                  backgroundImage;
    private ImageButton                playButton;
    private ImageButton                pauseButton;

    /**
     * Passed to ActivityUtils for the action bar and for the fallback share title.
     */
    int                                selectedIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType                 playbackSource = PlayerType.STREAM;

    /**
     * One Toast that showToast reuses, so a new status message replaces the text of the one
     * already showing.
     */
    private Toast                      statusToast = null;

    /**
     * Null while no audio service is bound and again after onDestroy, so nearly every playback
     * path checks it before use.
     */
    AudioService                       audioService;
    private Audio58683$AudioServiceReceiver audioServiceReceiver;
    boolean                            serviceConnected = false;
    /**
     * Stops onStart from binding again while a bind is already pending; onStop clears it together
     * with serviceConnected.
     */
    private boolean                    bindRequested = false;
    /**
     * onStop unbinds cacheConnection only when this is true.
     */
    boolean                            cacheServiceBound;
    /**
     * Null while the cache service is not bound; context actions then fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService                  audioCacheService;
    private Audio58683$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The ringtone, notification, alarm and share flags gate both which context menu items are
     * built and whether their handlers act; shareMenuEnabled keeps or removes the action bar share
     * item.
     */
    private boolean                    ringtoneEnabled = true;
    private boolean                    notificationEnabled = true;
    private boolean                    alarmEnabled = true;
    private boolean                    shareEnabled = true;
    private boolean                    shareMenuEnabled = true;

    boolean                    debugFlag = false;

    /**
     * Posts the track info error runnables, so they run after onPrepareDialog returns.
     */
    private final Handler  handler = new Handler();
    private int            displayRotation = -1;  // -1 until the display rotation is known

    //
    // Connections to service
    //

    private ServiceConnection  audioConnection = new AudioServiceConnection(this);
    ServiceConnection          cacheConnection = new CacheServiceConnection2(this);

    //
    // Runnables
    //

    ProgressTimer bufferingIndicator = new ProgressTimer(new ProgressListener(this));
    /**
     * progressUpdater is posted one second after updateSeekBar whenever the service is playing.
     * The bufferingIndicator above is started by the Paused handling and stopped by the other
     * state changes.
     */
    Runnable progressUpdater               = new ProgressRunnable(this);

    //
    // Methods
    //
    void playTrack(int index) {
        // Moves the playlist cursor before the service gets the playlist, so both agree on the
        // track. Nothing plays unless the adapter has an item at index and the service is bound.
        // getListAdapter must already be set, so this runs only after refreshListAdapter has
        // created the adapter.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is switched off before the explicit play command with TRACK_INDEX goes out
            // below.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", index);
            // The command goes out through startService whether or not the service is bound, so it
            // still arrives while a bind is pending.
            startService(intent);

            // Dropping the cached title view makes updateSeekBar treat the title as unset and
            // reload it from getNowPlayingText.
            trackTitleView = null;
            // When no connection exists yet, this binds with the same intent; the seek bar is
            // refreshed here only when a connection already exists.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * The context menu uses this to offer Delete for a cached track and Download otherwise; with
     * no cache service bound, every track counts as uncached.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    //
    // Audio
    //
    private String describeTrack(AudioItem item) {
        // Builds title (album, artist, year), dropping empty parts, then appends the URI when the
        // item shows it. A title-less item is described by its URI alone, and a null item by an
        // empty string. The result is always passed through the listening_to format.
        String trackText = "";

        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();

                boolean hasAlbumText = false;
                boolean hasArtistText = false;
                boolean hasYearText = false;

                if (albumText != null && albumText.length() > 0) {
                    hasAlbumText = true;
                }

                if (artistText != null && artistText.length() > 0) {
                    hasArtistText = true;
                }

                if (yearText != null && yearText.length() > 0) {
                    hasYearText = true;
                }

                if (hasAlbumText || hasArtistText || hasYearText) {
                    trackText = trackText + " (";

                    // Precedence is Album, Artist, Year.  If Album is empty
                    // but Artist and Year aren't, then show Artist and Year.

                    if (hasAlbumText) {
                        trackText = trackText + albumText;
                        if (hasArtistText) {
                            trackText += ", " + artistText;
                        }
                        if (hasYearText) {
                            trackText += ", " + yearText;
                        }
                    }
                    else if (hasArtistText) {
                        trackText = trackText + artistText;
                        if (hasYearText) {
                            trackText += ", " + yearText;
                        }
                    }
                    else if (hasYearText) {
                        trackText = trackText + yearText;
                    }
                    // Example: title Song, album Hits, empty artist and year 1999 give Song (Hits,
                    // 1999); with an empty album and artist Band instead, they give Song (Band,
                    // 1999).
                    trackText = trackText + ")";
                }
                // The URI is appended only for titled items, because the title-less branch already
                // uses it as the whole text.
                if (item.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText = trackText + " ";
                    }
                    trackText = trackText + item.getUri();
                }
            }
            else {
                trackText = item.getUri();
                if (trackText == null || trackText.length() <= 0) {
                    trackText = "";
                }
                else {
                    trackText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid index, an item, not a live
     * stream, and telephony for TYPE_RINGTONE. Each failure shows a long toast instead of starting
     * SetRingtoneService. type must be one of the three RingtoneManager types, because
     * getTypeLabel throws for anything else.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            AudioItem selectedItem = null;
            if (playlist != null) {

                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }

                if (selectedItem != null) {

                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service gets the item, the playlist folder and the type;
                        // RINGTONE_SET and ERROR are the actions Audio58683$SetRingtoneReceiver is
                        // registered for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Audio58683_playlist.json, passing maxAge as the
     * MAX_AGE_MILLISECS extra; onCreate passes 0 or one day, and onRestart passes one day. The
     * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second makes the receiver
     * expand the playlist from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent playlistIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.LOAD",
                null, this, Audio58683_PlaylistManager.class);
        playlistIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
                "Audio58683_playlist.json");
        playlistIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(playlistIntent);
    }

    //
    // Handle to view
    //
    void refreshListAdapter(ListView listView) {

        // Does nothing for a null list view. Otherwise it creates the adapter on first use or
        // points the existing one at the current playlist, then restores the saved scroll
        // position, and on the first load it may start playback.
        if (listView != null) {
            PlaylistAdapter listAdapter = null;
            if (getListAdapter() == null) {
                listAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio58683);
                setListAdapter(listAdapter);
            }
            else {
                listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Set the listview to the previous position.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // listIndex and listTop come from savePlaybackPosition; both default to 0, so a first
            // run starts at the top of the list.
            if (prefs != null) {
                int sel = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(sel, top);
            }

            // The first-load check waits until the playlist and the service both exist; until then
            // initialLoad stays true and a later call retries. Track 0 plays when the service has
            // autoplay pending, or when it is active on another playlist; active on this same
            // playlist leaves playback alone.
            if (initialLoad && playlist != null && audioService != null) {
                boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isAutoPlayPending() ||
                    audioService.isActive() && !playingCurrent) {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    /**
     * Ignores null or empty text; the single statusToast is created on first use and shown again
     * with the new text.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Any PlayOrder other than SHUFFLE, SEQUENTIAL included, shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (order) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to this activity's playlist and then to the service's playlist,
     * reshuffling for SHUFFLE. With no local playlist, the service copy is always reshuffled. It
     * then updates the icon, persists PLAYLIST_MODE and shows statusText if there is any; menu
     * callers pass null to skip the toast.
     */
    private void setPlaylistMode(PlayOrder order, String statusText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }

        if (p != null) {
            p.setPlayOrder(order);
            // Shuffle the service's playlist unless it already has this playlist's order.
            if (order == PlayOrder.SHUFFLE) {
                if (playlist == null || !p.hasSameOrder(playlist)) {
                    p.shuffle();
                }
            }
        }

        updateShuffleIndicator(order);

        // SharedPreferences is a single file that applications can share data with
        //    getSharedPreferences - two activities (Android terminology) can share the file
        //    getPreferences - only one activity can access the file
        final SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        // getPlaylistMode reads back the same file and key, so the choice survives restarts and
        // reaches expandPlaylist and the playlist receiver.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }

    /**
     * Any RepeatMode outside the three known ones shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service first and then on the local playlist. It then updates the icon
     * and persists REPEAT_MODE for getRepeatMode; a null or empty statusText shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String statusText) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // SharedPreferences is a single file that applications can share data with
        //    getSharedPreferences - two activities (Android terminology) can share the file
        //    getPreferences - only one activity can access the file
        final SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }

    //
    // Buttons
    //
    void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is made visible. Pause shows only when playing is true and
        // the service plays this activity's playlist, so a true flag for another playlist still
        // shows play. A button missing from the layout is skipped.
        final boolean enablePause = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (enablePause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (enablePause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the view up on first use; a layout without time_total makes this a no-op.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers must pass one of the three.
     */
    private String getTypeLabel(int type) {
        String typeName = "";

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Looks the view up on first use; the receivers check currentTimeView for null before changing
     * its visibility.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so saved state still carries the
     * text.
     */
    final void setTrackTitle(String text) {

        // Save the text so it can be restored with the instance state.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Seeds the manager with a playlist built without tracks, carrying the fixed id, the current
     * modes and the owner class. It then starts the EXPAND action with the four resource array
     * ids, the file name and SAVE_AFTER_EXPANDING. The receiver's PLAYLIST_EXPANDED branch picks
     * the result up through getCurrentPlaylist. If the builder returns null, a toast shows and the
     * list is refreshed with the playlist already held.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio58683_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistBuilder(this).
                setId("Audio58683/playlist_448562_257169_58683").
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlayOrder(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwnerClass(getClass().getName()).
                build();

        boolean expanding = false;
        if (expandedPlaylist != null) {
            Audio58683_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58683_track_files);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58683_track_titles);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58683_track_descriptions);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58683_track_types);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58683_playlist.json");
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            expanding = true;
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        }

        // The spinner shows only when a request went out; if the menu does not exist yet,
        // showRefreshProgress defers it.
        if (expanding) {
            showRefreshProgress();
        }
        else {
            ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }

    /**
     * Prefers the REPEAT_MODE preference, defaulting to OFF. Enum.valueOf never returns null and
     * throws on an unknown stored name, so the playlist, service and OFF fallbacks are reached
     * only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        final SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;

        final SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
           order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
       }

       if (order == null) {
           if (playlist != null) {
               order = playlist.getPlayOrder();
           } else if (audioService != null) {
               order = audioService.getPlayOrder();
           } else {
               order = PlayOrder.SEQUENTIAL;
           }
       }

       return order;
    }

    /**
     * Stores the first visible row and its top pixel offset in this activity's preferences. For
     * example, row 12 scrolled 30 px up gives listIndex 12 and listTop -30, which
     * refreshListAdapter replays through setSelectionFromTop. With a playlist, it also stores the
     * player state name and the current index.
     */
    private void savePlaybackPosition() {
        int curPos = 0;
        int listTop = 0;
        curPos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        listTop = (v == null) ? 0 : v.getTop();

        // SharedPreferences keeps a backup of the playlist position
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", curPos);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing; otherwise the playlist's
     * isSamePlaylist test against the service's playlist decides.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean value = false;

        if (audioService != null && playlist != null) {
            value = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return value;
    }

    //
    // Menu
    //
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE reports
        // none, and that hides the ringtone item and blocks TYPE_RINGTONE.
        TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return mgr == null || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * When the service is prepared, the share text is its now-playing text, with the no_track
     * placeholder treated as empty, plus the URI when the current item shows it. Otherwise the
     * text describes the playlist's current item, if one is selected. Any result that is still
     * empty falls back to the activity title from ActivityUtils.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.isPrepared()) {
            shareText = audioService.getNowPlayingText();
            if (shareText == null || shareText.length() <= 0 ||
                shareText.equals(getString(R.string.no_track))) {
                shareText = "";
            }
            else {
                shareText = getString(R.string.listening_to, shareText);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUri();
            }
        }
        else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                shareText = describeTrack(playlist.getCurrentItem());
            }
        }

        if (shareText.length() == 0) {
            final String title = ActivityUtils.getTitle(this, selectedIndex);
            shareText = getString(R.string.listening_to, title);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * With the menu item present, the spinner shows at once; otherwise startProgressWhenReady
     * makes onCreateOptionsMenu show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    //
    // UI
    //
    final void updateSeekBar() {
        // Fetches the seek bar again on every call, since onStop nulls it. The bar is enabled only
        // while the service plays this playlist; its maximum and progress come from getDuration
        // and getPosition, and -1 from either shows 0:00. While playing, progressUpdater is posted
        // after 1000 ms, a new SeekListener2 is attached, and the play and pause buttons follow
        // isPlaying.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                // Before the service is prepared, the bar is enabled but held at 0.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after playTrack and after onStop, and that is when
                    // the title is taken from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTimeText(TimeFormatter.format(dur));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.action.SAVE",
                null, this, Audio58683_PlaylistManager.class);

        playlistIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
               "Audio58683_playlist.json");

        // The playlist reaches the manager through its static setCurrentPlaylist rather than
        // through the intent, which carries only the file name.
        Audio58683_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Hands newplaylist to the service; with no service or no new playlist, it does nothing. When
     * the service's playlist is not identical to this.playlist, the method goes on only if
     * isSamePlaylist accepts newplaylist. It then moves the new cursor to the service's current
     * track: the old index if that index still points at the item, else the item's position by
     * equality, else its position by URI. The service's player state is copied over before
     * setPlaylist and refresh.
     */
    void attachPlaylist(Playlist newplaylist) {
        if (audioService == null || newplaylist == null) {
            // Can't do anything useful at this time
            return;
        }

        Playlist currPlaylist = audioService.getPlaylist();
        if (currPlaylist != null) {
            if (!currPlaylist.isIdentical(this.playlist)) {
                if (!currPlaylist.isSamePlaylist(newplaylist)) {
                    return;
                }

                // Set the new playlist's current track to be the same as
                // the old playlist's current track.
                int index = currPlaylist.getCurrentIndex();
                if (index == -1 ||
                    !AudioItem.isSame(currPlaylist.getItem(index), audioService.getCurrentItem())) {

                    index = -1;
                    AudioItem curr = audioService.getCurrentItem();
                    if (curr != null) {
                        index = newplaylist.indexOf(curr);  // Index is already -1 if not found
                        if (index == -1) {
                            index = newplaylist.indexOfUri(curr.getUri());
                        }
                    }
                }

                // An index of -1, or one out of range, leaves the new playlist's cursor as built.
                if (newplaylist.isValidIndex(index)) {
                    newplaylist.setCurrentIndex(index);
                }
            }

            // Copied whenever the service has a playlist, whether or not the cursor moved.
            newplaylist.setPlayerState(audioService.getState());
        }

        audioService.setPlaylist(newplaylist);
        audioService.refresh();
    }

    //
    // Service
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityLifecycleHelper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and sends its current index. Prev and next go to the
     * service only while it plays this playlist; otherwise they move the local cursor and redraw
     * the list. Shuffle toggles between the two orders, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then back to OFF, each with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int viewId = v.getId();

        if (viewId == R.id.play) {
            if (audioService != null) {

                // Hand the current playlist to the audio service before playing.
                audioService.setPlaylist(playlist);
                audioService.refresh();

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist, the service is asked for track 0; PLAYER_TYPE is always 0
                // here.
                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle_box) {
            final PlayOrder order = getPlaylistMode();
            // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
            if (order == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat_box) {
            final RepeatMode mode = getRepeatMode();
            switch (mode) {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }
        }
    }

    //
    // Menu Handling
    //
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group id picks the action, and the item id holds the list row set in
        // onCreateContextMenu. Groups 1 to 3 set sounds, 4 shares, 6 fetches track info, 11 and 12
        // download, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19
        // deletes the cached copy. An id of -1 or an unknown group goes to the superclass. For
        // example, row 3 with indexOffset 0 acts on track 3.
        final int pos = item.getItemId();
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        // Context menu item ids hold the list position.
        final int trackIndex = indexOffset + pos;

        switch (item.getGroupId()) {
        case 1:
            if (ringtoneEnabled) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (notificationEnabled) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (alarmEnabled) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        case 4:
            if (shareEnabled) {
                Intent shareIntent = null;

                if (playlist != null) {
                    // The share text describes the long-pressed row through describeTrack, not the
                    // current playback as the action bar share does.
                    AudioItem curItem = playlist.getItem(trackIndex);
                    if (curItem != null) {
                        String shareText = describeTrack(curItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, ActivityUtils.getTitle(this, selectedIndex));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        case 6:
            if (playlist != null) {
                AudioItem curItem = playlist.getItem(trackIndex);

                if (curItem != null) {
                    trackInfoItem = curItem;
                    // Dialog 3 is the progress dialog, and onPrepareDialog starts the details task
                    // for trackInfoItem.
                    showDialog(3);
                }
            }
            break;
        case 11:
            // Download and play
            if (playlist != null) {
                AudioItem curItem = playlist.getItem(trackIndex);
                // Live streams and non-cacheable items are skipped. A bound cache service is
                // called directly; otherwise a DOWNLOAD intent starts AudioCacheService with
                // AUTOPLAY true, as the direct call passes true last.
                if (curItem != null && curItem.isCacheable() && !curItem.getType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(curItem.getUri(), false,  true);
                    }
                    else {
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                null, Audio58683.this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", curItem.getUri());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            break;
        case 12:
            // Download
            if (playlist != null) {
                AudioItem curItem = playlist.getItem(trackIndex);
                // Same as group 11, but with autoplay false on both paths.
                if (curItem != null && curItem.isCacheable() && !curItem.getType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(curItem.getUri(), false,  false);
                    }
                    else {
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                null, Audio58683.this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", curItem.getUri());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13:
            // Cancel download
            if (playlist != null && audioCacheService != null) {
                AudioItem curItem = playlist.getItem(trackIndex);
                if (curItem != null) {
                    audioCacheService.cancelDownload(curItem.getUri());
                }
            }
            break;
        case 14:
            // Groups 14 and 15 both play the pressed row.
            playTrack(trackIndex);
            break;
        case 15:
            playTrack(trackIndex);
            break;
        case 16:
            // Pause
            if (audioService != null && playlist != null) {
                // Pause and stop act only when the service plays this playlist and the row is its
                // current track.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            break;
        case 17:
            // Stop
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            break;
        case 18:
            if (audioService != null && playlist != null) {
                boolean updated = false;
                // For the playing track, this seeks to 0 and resets the stored progress. For any
                // other track, only the stored progress is reset, and that needs a bound cache
                // service. The list redraws only when something changed.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                    }
                    updated = true;
                }
                else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                    updated = true;
                }

                if (updated) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            // Delete
            if (playlist != null) {
                AudioItem curItem = playlist.getItem(trackIndex);
                if (curItem != null) {
                    // Deletes directly through the bound service, or starts a DELETE intent when
                    // the service is unbound.
                    if (audioCacheService != null) {
                        audioCacheService.deleteCache(curItem.getUri());
                    }
                    else {
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE",
                                null, Audio58683.this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", curItem.getUri());
                        startService(intent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout and controls come first, because restoring statusText
        // calls setTrackTitle, which needs the title view. The playlist path comes last, because
        // refreshListAdapter needs the list view.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // music_controls is inflated into the stub, and the stub is hidden if inflation yields
        // nothing.
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.music_controls);
            final int defaultId = -1;
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            controlsView.setInflatedId(defaultId);
            View inflatedView = controlsView.inflate();
            if (inflatedView == null) {
                controlsView.setVisibility(View.GONE);
            }
            else {
                TextView statusView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (statusView != null) {
                    try {
                        statusView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // Color name or code is invalid
                    }
                }
            }
        }

        // Each control is optional: a missing view is skipped, and every click lands in onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // "Prev" button.
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        // "Next" button.
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View currentBox = (View)findViewById(R.id.indicator_shuffle_box);
        if (currentBox != null) {
            currentBox.setOnClickListener(this);
        }

        View repeatBox = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Show Up navigation in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar,
                    true/* homeAsUp */,
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(actionBar, R.string.Audio58683_activity_title);
        }

        // Enable context menu for song list rows.
        final ListView listView = getListView();
        // A long press on a row opens onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                          R.drawable.audio58683_background_image);
        }

        View frosting = (View)findViewById(R.id.background_frosting);
        if (frosting != null) {
            int ARGB;

            ARGB = 0x7f333333;
            frosting.setBackgroundColor(ARGB);
        }

        // Restore state after initializing the display objects, since
        // setTrackTitle needs the status display.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, not a recreation, may autoplay from refreshListAdapter.
        initialLoad = (savedInstanceState == null);

        // When the manager is still loading or expanding, no new request is sent, and its
        // broadcast delivers the playlist to the receiver.
        final boolean restored = Audio58683_PlaylistManager.isLoadingOrExpanding(this);
        if (!restored) {
            // Expandable playlists go through the manager; all others are built straight from the
            // four resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio58683_track_types, R.array.Audio58683_track_files);

            // One day == 86,400,000 milliseconds
            final long oneDayInMilliseconds = 86400000L;
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : oneDayInMilliseconds);
            }
            else {
                PlaylistBuilder  builder    = new PlaylistBuilder(this);
                playlist = builder.setId("Audio58683/playlist_448562_257169_58683").
                    setTracks(this,  R.array.Audio58683_track_files,
                             R.array.Audio58683_track_titles,
                             R.array.Audio58683_track_descriptions,
                             R.array.Audio58683_track_types).
                    setExpandMode(ExpandMode.AUTOMATIC).
                    setPlayOrder(getPlaylistMode()).
                    setRepeatMode(getRepeatMode()).
                    setOwnerClass(getClass().getName()).
                    build();

                // Assign the list view
                refreshListAdapter(listView);
            }
        }
        else {
            // On a fresh start the flags are recomputed from resources; after recreation, the
            // restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio58683_track_types,
                        R.array.Audio58683_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Audio58683_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys set the media volume unless there is a call in progress.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);

        // Remember the display rotation
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list, the only view registered for a context
        // menu in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids are list row positions, not playlist indices, and onContextItemSelected
        // adds indexOffset back. Items are built only for a valid index. The ringtone item also
        // needs telephony, and cacheable non-stream tracks get Download, or Delete once cached.
        int listIndex = info.position + indexOffset;

        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                // Track Title
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                if (isTrackCached(item.getUri())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached);
                }
                else {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        ProgressDialog progressDialog;

        // Id 0 is the about dialog. Id 2 is the track info dialog, whose view is kept in
        // trackInfoView for onPrepareDialog and onSaveInstanceState. Id 3 is the indeterminate
        // progress shown while details load, and other ids go to the superclass.
        switch (id) {
        case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.track_info_dialog_title)
                   .setView(trackInfoView)
                   .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                   .setOnCancelListener(new LoadingCancelListener(this))
                   .create();
            break;
        case 3:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Show a share icon in the action bar.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)menuItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built from the playback state at menu creation time.
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Without a refresh action, the item is removed and refreshMenuItem is nulled, so progress
        // requests fall back to startProgressWhenReady.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the details task, drops the item and service references, and clears the
        // background image's drawables.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService  = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus indexOffset gives the track, and a negative result is ignored.
        int selectedIndex = indexOffset + position;

        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        // Shuffle items leave handled false, so they also reach ActivityUtils.handleOptionsItem
        // and the superclass; repeat items count as handled only when there is a playlist. Refresh
        // saves the scroll position before expanding again.
        switch (menuItem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        return handled || ActivityUtils.handleOptionsItem(this, menuItem) ||
               super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause keeps listIndex and listTop current for the next
        // refreshListAdapter.
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;

        // Dialog 2 fills the title, artist, album, year, shoutcast and description rows from the
        // trackInfo fields. It hides each row's heading, line and text when the value is empty,
        // and a missing title shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is done by a posted runnable, so it runs after this
                            // method returns.
                            scroller.post(new ScrollToTopRunnable(this, scroller));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {

            // Dialog 3 starts a details task for trackInfoItem. Live streams get RemoteInfoTask
            // with TrackErrorCallback, assets get MetadataTask on an asset file descriptor, and
            // anything else gets UrlLoadTask; both non-stream tasks report to TrackInfoCallback2.
            AudioItem curItem = trackInfoItem;
            if (curItem != null) {
                if (curItem.getType().isLiveStream()) {
                    AudioItem retainedItem = trackInfoItem = curItem;
                    TrackErrorCallback callback = new TrackErrorCallback(this, retainedItem);
                    RemoteInfoTask infoTask = new RemoteInfoTask(callback);
                    trackInfoTask = infoTask;
                    infoTask.execute(curItem.getUri());
                } else {
                    AudioItem retainedItem = trackInfoItem = curItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, retainedItem);
                    if (curItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String filePath = curItem.getUri();
                            String directory = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix when one is set; for
                            // example, folder audio and URI a.mp3 open audio/a.mp3.
                            String path = ((directory == null) || "".equals(directory)) ? filePath : (directory + "/" + filePath);
                            metadataTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and the item are cleared and
                            // ItemErrorRunnable is posted instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ItemErrorRunnable(this, curItem));
                            }
                        }
                    }
                    else {
                        UrlLoadTask urlTask = new UrlLoadTask(callback);
                        trackInfoTask = urlTask;
                        urlTask.execute(curItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to describe, NoItemRunnable is posted instead of starting a task.
                handler.post(new NoItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, this checks the radio items that match the stored shuffle
        // and repeat modes.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder order = getPlaylistMode();
                int shuffleId = (order == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = submenu.findItem(shuffleId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int repeatId;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatId = R.id.repeat_mode_off;
                    break;
                }

                MenuItem shuffleItem = submenu.findItem(repeatId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: status EXPANDED expands again, SAVED
        // reloads with a one-day age, and any other status leaves the playlist as it is.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio58683_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                final long oneDayInMilliseconds = 86400000L;
                loadPlaylist(oneDayInMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied to the list view later, in onResume.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null){
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list view state is also kept in listState, the same field that
        // onRestoreInstanceState fills.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured and written only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), selectedIndex);

        playbackSource = PodcastPreferences.getPlayerType(this);

        // bindRequested keeps repeated starts from binding twice before the connection arrives.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            // The bind intent carries the START action and player type 0, and BIND_AUTO_CREATE
            // creates the service if it is not running.
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // If the audioServiceReceiver is created and then started up again
        // without having closed the old one, you get a leak.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio58683$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so registrations stay balanced.
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio58683$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58683.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio58683$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is refreshed at start from whatever service state exists, and a new cache
        // task runs on every start.
        updateSeekBar();
        cacheTask = new CacheTask();
        cacheTask.audio = this;
        cacheTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tears down what onStart set up: the cache binding, the cache task, the audio binding and
        // all three receivers. Before the cache task is cancelled, it saves an expandable playlist
        // unless the manager is already saving or expanding. Nulling trackTitleView and seekBar
        // forces fresh lookups next time.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (playlistExpandable && !Audio58683_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Leaving through the Home key triggers no extra work here.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
