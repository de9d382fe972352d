/*
 * Runs one fixed playlist screen: on create it asks Audio58685_PlaylistManager to load the saved
 * playlist file, and the PLAYLIST_NOT_LOADED broadcast sends it back through expandPlaylist to
 * rebuild the list from resource arrays. The manager's broadcasts set the playlist field, which
 * the list adapter shows and which play hands to AudioService when the user starts a track.
 * AudioService's broadcasts drive updateSeekBar and toggleButtonImage, which show live state only
 * while isPlayingPlaylist holds. Play order and repeat mode are stored in shared preferences and
 * copied onto the playlist and the service whenever they change. Services and receivers are bound
 * and registered in onStart and released in onStop.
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
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity listing the tracks of one fixed playlist, with player controls bound to AudioService,
 * downloads through AudioCacheService, and playlist loading, expanding and saving delegated to
 * Audio58685_PlaylistManager (the manager that has no screen of its own) through intents and
 * broadcasts.
 */
public class Audio58676 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Set as the id of the playlist built in expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Audio58676/playlist_448562_257169_58676";
    /**
     * Name of the saved playlist file that the manager loads and writes for this screen.
     */
    private static final String PLAYLIST_FILE = "Audio58676_playlist.json";
    /**
     * Prefix of the service extras; play builds the TRACK_INDEX extra from it.
     */
    private static final String EXTRA = "com.talnelor.chalisa.sangrah.hindi.app.extra.";
    /**
     * Prefix of the extras that SetRingtoneService reads for the item, its folder and the ringtone
     * type.
     */
    private static final String RINGTONE_EXTRA = "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.";
    /**
     * Prefix of the four AudioService broadcasts that onStart registers for.
     */
    private static final String BROADCAST = "com.talnelor.chalisa.sangrah.hindi.app.broadcast.";
    /** Indexed by the ordinals of PlayOrder and RepeatMode. */
    private static final int[] SHUFFLE_ICONS = { R.drawable.ic_indicator_shuffle_off, R.drawable.ic_indicator_shuffle_on };
    /**
     * Options-menu item ids, matched back to a mode in onOptionsItemSelected and checked in
     * onPrepareOptionsMenu.
     */
    private static final int[] SHUFFLE_ITEMS = { R.id.shuffle_mode_off, R.id.shuffle_mode_on };
    private static final int[] SHUFFLE_MESSAGES = { R.string.audio_shuffle_is_off, R.string.audio_shuffle_is_on };
    /**
     * Three entries each, so repeat indexing holds only for three RepeatMode ordinals.
     */
    private static final int[] REPEAT_ICONS = { R.drawable.ic_indicator_repeat_off, R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all };
    private static final int[] REPEAT_ITEMS = { R.id.repeat_mode_off, R.id.repeat_mode_single, R.id.repeat_mode_all };
    private static final int[] REPEAT_MESSAGES = { R.string.repeat_is_off, R.string.repeating_current_song, R.string.repeating_all_songs };

    /**
     * True only when created without saved state, so a recreated screen does not start playback
     * again in loadSavedPlaylist.
     */
    boolean firstLoad;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Item chosen for track info; set before showDialog(3) so onPrepareDialog knows what to look
     * up.
     */
    AudioItem pendingInfoItem;
    /**
     * Running track-info task, kept so onDestroy can cancel it.
     */
    ListLoadTask currentTask;
    private CacheRefreshTask cacheTask;
    Playlist playlist;
    /**
     * Posted on the seek bar once a second by updateSeekBar while the service plays.
     */
    Runnable positionUpdater = new ProgressUpdater(this);
    /**
     * Drives the blinking of the current time while playback is paused.
     */
    ProgressTimer loadingIndicator = new ProgressTimer(new BlinkRunnable(this));
    boolean finishing;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    boolean pendingStart;
    private final ServiceConnection playerConnection = new PlayerServiceConnection(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
    private Audio58676$AudioServiceReceiver audioReceiver;
    private Audio58676$PlaylistManagerReceiver playlistReceiver;
    private final Handler handler = new Handler();
    /** Shows the refresh progress in place of the Refresh item while the playlist is rebuilt. */
    private MenuItem refreshMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        stub.setLayoutResource(R.layout.music_controls);
        stub.inflate();
        for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        currentTimeView = (TextView) findViewById(R.id.time_current);
        trackTitleView = (TextView) findViewById(R.id.track_title);
        ActivityUtils.setTitle(getSupportActionBar(), R.string.Audio58676_activity_title);
        ImageLoader.loadImage((ImageView) findViewById(R.id.background_image), getResources(), R.drawable.audio58676_background_image);
        registerForContextMenu(getListView());
        loadSavedSettings();
        // Decided after loadSavedSettings but before the load request, so the first broadcast sees
        // the right value.
        firstLoad = savedInstanceState == null;
        // The playlist saved within the last 24 hours is loaded; PLAYLIST_NOT_LOADED has it built
        // again from the track arrays.
        startService(new Intent(Audio58685_PlaylistManager.ACTION_LOAD, null, this, Audio58685_PlaylistManager.class)
                .putExtra(Audio58685_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
                .putExtra(Audio58685_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L));
    }

    /**
     * Has the manager build the playlist from the track arrays and save it; the result arrives
     * through a PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist() {
        // An empty playlist with this screen's id becomes current first, so the manager has a
        // target to fill.
        Audio58685_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(this).setId(PLAYLIST_ID).build());
        startService(new Intent(Audio58685_PlaylistManager.ACTION_EXPAND, null, this, Audio58685_PlaylistManager.class)
                .putExtra(Audio58685_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio58676_track_files)
                .putExtra(Audio58685_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio58676_track_titles)
                .putExtra(Audio58685_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio58676_track_descriptions)
                .putExtra(Audio58685_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio58676_track_types)
                .putExtra(Audio58685_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
                .putExtra(Audio58685_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
    }

    /**
     * Shows the playlist in the list, ending the refresh progress. On the first load, a new
     * service (or one busy with another playlist) starts the first track.
     */
    void loadSavedPlaylist() {
        // Clears the refresh spinner set in onOptionsItemSelected now that a playlist has arrived.
        hideProgressIndicator();
        // The adapter is made once; later loads and expands only swap its playlist.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58676));
        }
        else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
        // firstLoad is cleared only after both the playlist and the service exist, so a call
        // before the service connects leaves the start for a later call.
        if (firstLoad && playlist != null && audioService != null) {
            // && binds tighter than ||: the first track plays when auto-play is pending, or when
            // the service is active with a playlist other than this one.
            if (audioService.isAutoPlayPending() || audioService.isActive() && !isPlayingPlaylist()) {
                play(0);
            }
            firstLoad = false;
        }
    }

    /** Shows the stored play order and repeat mode on their indicators. */
    void loadSavedSettings() {
        ((ImageView) findViewById(R.id.indicator_shuffle)).setImageResource(SHUFFLE_ICONS[getPlaylistMode().ordinal()]);
        ((ImageView) findViewById(R.id.indicator_repeat)).setImageResource(REPEAT_ICONS[getRepeatMode().ordinal()]);
    }

    /**
     * Restores the Refresh item's icon by removing its progress view.
     */
    private void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    void initCacheService() {
        // BIND_AUTO_CREATE starts the cache service if it is not running; the connection sets
        // audioCacheService.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    /** The play order and repeat mode are kept for every Audio screen alike. */
    private SharedPreferences settings() {
        // A fixed preferences name rather than one per screen, so every screen reads the same two
        // keys.
        return getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
    }

    final PlayOrder getPlaylistMode() {
        // Defaults to SEQUENTIAL when nothing is stored; Enum.valueOf throws
        // IllegalArgumentException for a stored name that is not a constant.
        return PlayOrder.valueOf(settings().getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    final RepeatMode getRepeatMode() {
        // Defaults to OFF when nothing is stored.
        return RepeatMode.valueOf(settings().getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    private void setPlaylistMode(PlayOrder mode) {
        // commit writes synchronously, so the getters called just below read the new value.
        settings().edit().putString("PLAYLIST_MODE", mode.name()).commit();
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Turning shuffle on reshuffles the list at once; turning it off only changes the
            // order flag.
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's own copy of a playlist takes the order too.
        if (audioService != null && audioService.getPlaylist() != playlist) {
            audioService.setPlayOrder(mode);
        }
        // Redraws both indicators from the stored values.
        loadSavedSettings();
        Toast.makeText(this, SHUFFLE_MESSAGES[mode.ordinal()], Toast.LENGTH_SHORT).show();
    }

    private void setRepeatMode(RepeatMode mode) {
        // Unlike the play order, the repeat mode goes to the service whether or not it holds this
        // playlist object.
        settings().edit().putString("REPEAT_MODE", mode.name()).commit();
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        loadSavedSettings();
        Toast.makeText(this, REPEAT_MESSAGES[mode.ordinal()], Toast.LENGTH_SHORT).show();
    }

    /** True when the service holds this activity's playlist. */
    final boolean isPlayingPlaylist() {
        // False while either service or playlist is missing, which disables the seek bar and hides
        // live state.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /** The track's file is in the cache. */
    boolean isTrackAvailable(String uri) {
        // False while the cache service is unbound, since the cache path cannot be found then.
        return audioCacheService != null && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /** Hands this playlist to the service and plays the track at index (-1: the current one). */
    private void play(int index) {
        // Does nothing until both the service is bound and a playlist has arrived.
        if (audioService != null && playlist != null) {
            // The playlist goes to the service and is refreshed before the start intent, so the
            // play action finds this list and the requested index.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            // The action name comes from the service, and TRACK_INDEX selects the track: the
            // clicked position, or -1 for the current one.
            startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", index));
        }
    }

    private void control(String action) {
        // Sends a bare command such as pause, next, previous or stop to the service.
        startService(new Intent(action, null, this, AudioService.class));
    }

    /**
     * Brings the seek bar, the times and the title in line with the service while it holds this
     * playlist; the seek bar is disabled otherwise.
     */
    final void updateSeekBar() {
        // Looked up again because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setEnabled(isPlayingPlaylist());
        if (isPlayingPlaylist()) {
            // Max is the duration and progress the position, both from the service, so the thumb
            // shows elapsed time as a share of the track.
            seekBar.setMax(audioService.getDuration());
            seekBar.setProgress(audioService.getPosition());
            updateTimeCurrent(TimeFormatter.format(audioService.getPosition()));
            ((TextView) findViewById(R.id.time_total)).setText(TimeFormatter.format(audioService.getDuration()));
            // The title is blank while the service is not active.
            trackTitleView.setText(audioService.isActive() ? audioService.getNowPlayingText() : "");
            // Removing the pending updater first keeps at most one queued, however often
            // broadcasts arrive.
            seekBar.removeCallbacks(positionUpdater);
            if (audioService.isPlaying()) {
                // Reposts only while playing, so a pause stops the once-a-second refresh.
                seekBar.postDelayed(positionUpdater, 1000);
            }
        }
        // Runs in both branches, so the buttons also reset when another playlist is playing.
        toggleButtonImage();
    }

    /** Pause shows while this playlist plays or is about to; play shows otherwise. The time blinks while paused. */
    final void toggleButtonImage() {
        boolean current = isPlayingPlaylist();
        // For example, this playlist held and active but paused gives false, so the play button
        // shows and the time starts blinking below.
        boolean playing = current && audioService.isActive() && !audioService.isPaused();
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        if (current && audioService.isPaused()) {
            loadingIndicator.start();
        }
        else {
            loadingIndicator.stop();
            // The time is made visible whenever the blinking is stopped.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    final void updateTimeCurrent(String timeStr) {
        currentTimeView.setText(timeStr);
    }

    final void setTrackTitle(String title) {
        trackTitleView.setText(title);
    }

    private AudioItem getCurrentItem() {
        // The service's item when it holds this playlist, else the list's current item, else null
        // before any playlist arrives.
        return isPlayingPlaylist() ? audioService.getCurrentItem() : playlist != null ? playlist.getCurrentItem() : null;
    }

    /** "Listening to" the track's title, with its URL for a network track, or the screen's title. */
    private Intent createShareIntent(AudioItem item) {
        // A null item shares the screen's title; an item that shows its URI adds it after the
        // title.
        String text = item == null ? getTitle().toString() : item.showsUri() ? item.getTitle() + " " + item.getUri() : item.getTitle();
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
    }

    private void setAsRingtone(AudioItem item, int type) {
        // Only reached from the context menu with an item found in the playlist, so playlist is
        // non-null here.
        startService(new Intent(this, SetRingtoneService.class)
                .putExtra(RINGTONE_EXTRA + "AUDIO_ITEM", item)
                .putExtra(RINGTONE_EXTRA + "AUDIO_FOLDER", playlist.getFolder())
                .putExtra(RINGTONE_EXTRA + "RINGTONE_TYPE", type));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.indicator_shuffle_box) {
            // Flips between ordinals 0 and 1, matching the two entries of the shuffle arrays.
            setPlaylistMode(PlayOrder.values()[1 - getPlaylistMode().ordinal()]);
        }
        else if (id == R.id.indicator_repeat_box) {
            // Steps to the next repeat mode and wraps; with three modes, ordinal 2 goes back to 0.
            setRepeatMode(RepeatMode.values()[(getRepeatMode().ordinal() + 1) % RepeatMode.values().length]);
        }
        else if (id == R.id.play) {
            // Resumes from the list's current track; -1 when no playlist has arrived.
            play(playlist != null ? playlist.getCurrentIndex() : -1);
        }
        else if (id == R.id.pause && audioService != null) {
            control(audioService.getPauseAction());
        }
        else if (isPlayingPlaylist()) {
            // Prev and next go to the service only while it plays this playlist.
            control(id == R.id.next ? audioService.getNextAction() : audioService.getPreviousAction());
        }
        // Without the service holding this playlist, only the list's current track moves.
        else if (playlist != null) {
            if (id == R.id.next) {
                playlist.next(AdvanceMode.MANUAL);
            }
            else {
                playlist.previous();
            }
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // The list position is the playlist index passed to the service.
        play(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The clicked row's position becomes the item id of every entry, so onContextItemSelected
        // can fetch the item again; the group id says which action it is.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Group 6 opens track info, groups 1 to 3 set ringtone, notification or alarm sounds,
            // group 4 shares.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            // Live streams cannot be set as a sound, so those three entries are left out.
            if (!item.getType().isLiveStream()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            menu.add(4, position, 0, R.string.audio_context_menu_share);
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (item.isCacheable() && audioCacheService != null) {
                // Group 19 deletes a cached file, group 12 downloads one; only one of the two is
                // offered.
                if (isTrackAvailable(item.getUri())) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
                }
                else {
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id holds the list position set in onCreateContextMenu.
        AudioItem item = playlist != null ? playlist.getItem(menuItem.getItemId()) : null;
        if (item == null) {
            // A missing item still counts as handled, after the toast.
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return true;
        }
        switch (menuItem.getGroupId()) {
            case 1:
                setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
                return true;
            case 2:
                setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
                return true;
            case 3:
                setAsRingtone(item, RingtoneManager.TYPE_ALARM);
                return true;
            case 4:
                startActivity(createShareIntent(item));
                return true;
            case 6:
                pendingInfoItem = item;
                // Dialog 3 is the progress dialog whose preparation starts the info lookup for
                // pendingInfoItem.
                showDialog(3);
                return true;
            case 12:
                // Assumes the cache service is still bound; the menu offered this only while it
                // was.
                audioCacheService.download(item.getUri(), false, false);
                return true;
            case 19:
                audioCacheService.deleteCache(item.getUri());
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is fixed when the menu is created, from whatever track is current then.
        ShareActionProvider sharer = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        sharer.setShareHistoryFileName("share_history.xml");
        sharer.setShareIntent(createShareIntent(getCurrentItem()));
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        // Kept so the refresh spinner can be set here and removed by hideProgressIndicator.
        refreshMenuItem = menu.findItem(R.id.refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the items for the stored modes each time the menu opens.
        menu.findItem(SHUFFLE_ITEMS[getPlaylistMode().ordinal()]).setChecked(true);
        menu.findItem(REPEAT_ITEMS[getRepeatMode().ordinal()]).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            startActivity(createShareIntent(getCurrentItem()));
            return true;
        }
        if (id == R.id.refresh) {
            // Rebuilds the playlist; the spinner stays until loadSavedPlaylist runs on the result.
            expandPlaylist();
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            return true;
        }
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
        }
        // Stop is handled only while the service is bound; otherwise the id falls through to the
        // later checks.
        if (id == R.id.stop && audioService != null) {
            control(audioService.getStopAction());
            return true;
        }
        // Maps a menu id back to its mode through the ordinal-indexed item arrays.
        for (PlayOrder mode : PlayOrder.values()) {
            if (id == SHUFFLE_ITEMS[mode.ordinal()]) {
                setPlaylistMode(mode);
                return true;
            }
        }
        for (RepeatMode mode : RepeatMode.values()) {
            if (id == REPEAT_ITEMS[mode.ordinal()]) {
                setRepeatMode(mode);
                return true;
            }
        }
        // Home and About go through ActivityUtils, then the superclass.
        return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // Dialog 0 is the About dialog that ActivityUtils opens.
                return DialogFactory.createAboutDialog(this);
            case 2:
                // The view is kept because onPrepareDialog fills it each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
                    .setOnCancelListener(new CancelFlagListener(this))
                    .create();
            case 3:
                // Indeterminate, since the lookup gives no progress; its cancel listener ends the
                // loading.
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadListener(this));
                return pd;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows the trackInfo fields; dialog 3 starts the lookup that fills them.
        if (id == 2) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                    ? trackInfoTitle : getString(R.string.track_has_no_title));
            // Each detail shows with its heading and line only when it has a value.
            String[] values = { trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription };
            // Each row holds heading, line and text ids, with the text view last, matching values
            // by index.
            int[][] rows = {
                { R.id.artist_heading, R.id.artist_line, R.id.artist_text },
                { R.id.album_heading, R.id.album_line, R.id.album_text },
                { R.id.year_heading, R.id.year_line, R.id.year_text },
                { R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text },
                { R.id.description_heading, R.id.description_line, R.id.description_text },
            };
            for (int i = 0; i < rows.length; i++) {
                // An empty string counts as missing, the same as null.
                boolean shown = values[i] != null && values[i].length() > 0;
                for (int rowId : rows[i]) {
                    trackInfoView.findViewById(rowId).setVisibility(shown ? View.VISIBLE : View.GONE);
                }
                ((TextView) trackInfoView.findViewById(rows[i][2])).setText(values[i]);
            }
            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // Posted to the ScrollView, so it runs after this preparation.
            sv.post(new ScrollRunnable(this, sv));
        }
        else if (id == 3) {
            // Live streams query the stream's server, assets are read under the playlist's
            // folder, and other tracks from their URL.
            AudioItem item = pendingInfoItem;
            if (item == null) {
                // Posted to the handler rather than shown during dialog preparation.
                handler.post(new TrackInfoErrorToast(this));
            }
            else if (item.getType().isLiveStream()) {
                RemoteInfoTask task = new RemoteInfoTask(new StreamInfoCallback(this, item));
                // Kept in currentTask so onDestroy can cancel it; each branch does the same.
                currentTask = task;
                task.execute(item.getUri());
            }
            else if (item.isAsset()) {
                MetadataTask task = new MetadataTask(new MetadataReceiver(this, item));
                currentTask = task;
                try {
                    // Asset tracks are opened as file descriptors under the playlist's folder in
                    // the app's assets.
                    task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // The task never ran, so nothing is left to cancel; the info step still runs
                    // for the item, without a task.
                    currentTask = null;
                    handler.post(new TrackInfoRunnable(this, item));
                }
            }
            else {
                UrlLoadTask task = new UrlLoadTask(new MetadataReceiver(this, item));
                currentTask = task;
                task.execute(item.getUri());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding with BIND_AUTO_CREATE starts AudioService if needed; the connection sets
        // audioService.
        bindService(new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this, AudioService.class),
                playerConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
        filter.addAction(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(BROADCAST + "POSITION_CHANGED");
        filter.addAction(BROADCAST + "ERROR");
        audioReceiver = new Audio58676$AudioServiceReceiver(this);
        // Registered here and unregistered in onStop, so broadcasts reach the screen only while it
        // is started.
        registerReceiver(audioReceiver, filter);
        filter = new IntentFilter(Audio58685_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(Audio58685_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(Audio58685_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        playlistReceiver = new Audio58676$PlaylistManagerReceiver(this);
        registerReceiver(playlistReceiver, filter);
        // Brings the controls up to date at once instead of waiting for the first broadcast.
        updateSeekBar();
        cacheTask = new CacheRefreshTask();
        // The task gets a reference to this screen; onStop cancels it.
        cacheTask.audio = this;
        cacheTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding unconditionally matches the bind that onStart makes every time.
        unbindService(playerConnection);
        serviceBound = false;
        if (audioCacheService != null) {
            // Unbound only when connected, since initCacheService may never have been called.
            unbindService(cacheConnection);
            audioCacheService = null;
        }
        unregisterReceiver(audioReceiver);
        // Both receivers must be unregistered here, since onStart registers new ones on every
        // start.
        unregisterReceiver(playlistReceiver);
        // The position updates end until the next start.
        seekBar = null;
        loadingIndicator.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A track-info task still running must not reach a destroyed activity.
        if (currentTask != null) {
            // cancel(true) also interrupts a task whose work is running.
            currentTask.cancel(true);
            currentTask = null;
        }
    }
}
