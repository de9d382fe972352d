/*
 * Runs a list screen for one fixed playlist built from resource arrays, with play, pause,
 * previous, next, shuffle and repeat controls that drive a bound AudioService. An expandable
 * playlist is loaded from, or rebuilt into, a JSON file by the Audio58679_PlaylistManager service,
 * whose broadcasts reach receiver classes that write back into this activity's package-visible
 * fields. onStart binds the service, registers the receivers and refreshes the seek bar; onStop
 * reverses this and saves the playlist. Modes persist in shared preferences, the scroll position
 * in activity preferences, and a per-track context menu offers ringtone, cache, share and
 * track-info actions.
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
import android.content.res.AssetFileDescriptor;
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

public class Audio58679 extends SherlockListActivity implements View.OnClickListener {
    /**
     * True only on a fresh start without saved state; refreshListAdapter uses it to start track 0
     * once and then clears it.
     */
    boolean firstLoad;
	/**
	 * Content view of the track-info dialog, kept so onPrepareDialog and onSaveInstanceState can
	 * reach its child views.
	 */
	private View trackInfoView;
	/**
	 * Metadata shown in the track-info dialog; these fields and the dialog's scroll offset survive
	 * recreation through onSaveInstanceState and onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
    /**
     * Set when a progress spinner is requested before the options menu exists; onCreateOptionsMenu
     * shows the spinner once refreshMenuItem is available.
     */
    private boolean progressPending;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item; it is set from playlistExpandable or
	 * restored from saved state.
	 */
	private boolean needsRefresh;
	/**
	 * True when the resource arrays describe a playlist that needs the playlist manager; it
	 * decides loading in onCreate, saving in onStop and the work done in onRestart.
	 */
	private boolean playlistExpandable;
	Playlist playlist;
	/**
	 * LoaderTask started in each onStart and cancelled in onStop.
	 */
	private LoaderTask playlistTask;
	/**
	 * Track whose information is being fetched for dialog 3; saved across recreation so a pending
	 * fetch is remembered.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Posted on the seek bar one second after each updateSeekBar call made while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdaterAlt(this);
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
	 * then cleared.
	 */
	private Parcelable listState;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configChanging;
	/**
	 * Whether the track-info dialog has results to show; onPrepareDialog fills dialog 2 only when
	 * it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Each receiver field is non-null exactly while its receiver is registered: onStart creates
	 * and registers it, onStop unregisters and clears it.
	 */
	private Audio58679$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Metadata task started for dialog 3, kept so onDestroy can cancel it.
	 */
	ListLoadTask runningTask;
	private Audio58679$AudioServiceReceiver audioReceiver;
    private Audio58679$SetRingtoneReceiver ringtoneReceiver;
	AudioCacheStore playlistLoader;
	/**
	 * When true, onStop unbinds cacheConnection and clears the flag.
	 */
	boolean playerReady;
    /**
     * Null until the player connection supplies the service and again after onDestroy; almost
     * every method checks it before use.
     */
    AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Added to each list position before it indexes the playlist, in both context-menu methods and
	 * in onListItemClick.
	 */
	private int listOffset;
    /**
     * Started when the player is paused and stopped when it plays, prepares or stops, by the
     * service receiver.
     */
    ProgressTimer loadingIndicator = new ProgressTimer(new BlinkRunnableAlt(this));
    /**
     * Package-visible so the receivers update it directly; onStop nulls it and updateSeekBar finds
     * it again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, saved across recreation and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;
    /**
     * Passed to ActivityUtils for the action bar and the fallback share title.
     */
    int sourceType = -1;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Single Toast created lazily by showToast and reused for every status message.
     */
    private Toast statusToast = null;
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
    /**
     * Checked before binding and unbinding the player connection; onStop clears it after
     * unbinding.
     */
    boolean isBound = false;
    ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this); 
    /**
     * Set when a bind request is made and cleared in onStop, so onStart does not issue a second
     * bind while one is outstanding.
     */
    private boolean serviceStarted = false;
    /**
     * Feature switches checked both when the context menu is built and when its items are handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean legacyMode = false;
    /**
     * Posts the error and no-track runnables from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private static boolean isEnabled = true;
    /**
     * Decides whether the action bar's home button is shown as an up arrow for the list screen.
     */
    private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
    
    /**
     * Builds the "listening to" text for one item. A name with metadata gives "Name (Year, Album,
     * Artist)", and any missing part is dropped along with its comma. With no name, the URI alone
     * is used. A null item yields the format string wrapped around an empty value.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String trackText;
        if (audioItem != null) {
            trackText = audioItem.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String year = audioItem.getYear();
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                boolean hasYear = year != null && year.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                
                // Example: title "Track", year "2010", no album, artist "Artist" gives "Track
                // (2010, Artist)"; with no year, album or artist no brackets are added.
                if (hasYear || hasAlbum || hasArtist) {
                    trackText += " (";
                    if (hasYear) {
                        trackText += year;
                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                    }
                    else if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                    }
                    else if (hasArtist) {
                        trackText += artist;
                    }
                    
                    trackText += ")";
                }
                
                // The length test always passes here because the title was non-empty, so the URI
                // is separated from the title by one space.
                if (audioItem.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += audioItem.getUri();
                }
            }
            else {
                // Without a title the bare URI is used, with no metadata and no showsUri check; a
                // null or empty URI leaves an empty value.
                String fileUrl = audioItem.getUri();
                if (fileUrl != null && fileUrl.length() > 0) {
                    trackText = audioItem.getUri();
                }
                else {
                    trackText = "";
                }
            }
        }
        else {
            trackText = "";
        }
        
        // Every path, including the null item, ends in the listening_to format string.
        String announceText = getString(R.string.listening_to, trackText);
        return announceText;
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item exists and is not a live stream; each failure shows a long toast. A ringtone, unlike a
     * notification or alarm sound, is refused when isNonCellularDevice returns false. Otherwise
     * the item, the playlist folder and the type go to SetRingtoneService, whose outcome
     * broadcasts reach SetRingtoneReceiver.
     */
    private void setAsRingtone(int itemId, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemId)) {
                    item = playlist.getItem(itemId);
                }
                if (item != null) {
                    if (!item.getType().isLiveStream()) {
                        if (!isNonCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent setRingIntent = new Intent(this, SetRingtoneService.class);
                            setRingIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", item);
                            setRingIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingIntent);
                        }
                    }
                    else {
                        // getRingtoneTypeName throws for anything but the three RingtoneManager
                        // types; the callers here pass only those.
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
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
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to read Audio58679_playlist.json, passing maxAgeMillisecs
     * unchanged; callers pass 86400000 (24 hours) or 0. The answer arrives as a loaded or
     * not-loaded broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.action.LOAD", null, this, Audio58679_PlaylistManager.class);
        loadIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58679_playlist.json");
        loadIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadIntent);
    }
    
    /**
     * Creates the adapter once and afterwards only gives it the current playlist, so reloads keep
     * the same adapter. Does nothing when listView is null.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.talnelor.chalisa.sangrah.hindi.app.R.layout.audio_list_row_audio58679));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by savePlaybackState; with nothing stored,
            // index 0 and offset 0 put the first row at the top. It scrolls getListView(), not the
            // parameter.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // on the first load, start from the first track depending on the service state
            if (firstLoad && playlist != null && audioService != null) {
            	boolean currentPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads autoPlayPending || (active && not this
                // playlist). Example: the service is active on another playlist, so track 0
                // starts; an idle service with no autoplay pending starts nothing.
                if (audioService.isAutoPlayPending() || audioService.isActive() && !currentPlaylistPlaying) {
                    playTrackAt(0);
                }
                // firstLoad is cleared only when both playlist and service were present, so a
                // later call with both available still gets the first-load check.
                firstLoad = false;
            }
        }
    }
    
    /**
     * SHUFFLE shows the on icon and every other value the off icon; nothing happens when the
     * indicator is absent. mode must be non-null, since switching on a null enum throws
     * NullPointerException.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView modeIndicator = (ImageView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_shuffle);
        if (modeIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the order to the activity's playlist, shuffling it for SHUFFLE, then to the
     * service's playlist, then updates the icon, stores the choice and optionally toasts.
     */
    private void setPlaylistMode(PlayOrder mode, String statusMsg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled again only when hasSameOrder reports a
                // difference from the just-shuffled activity playlist; with no activity playlist
                // it is always shuffled.
                boolean shuffleServicePlaylist = true;
                if (playlist != null) {
                    shuffleServicePlaylist = !servicePlaylist.hasSameOrder(playlist);
                }
                if (shuffleServicePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode reads back; commit
        // writes synchronously.
        SharedPreferences settings = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only the on-screen shuffle toggle shows a toast.
        if (statusMsg != null && statusMsg.length() > 0) {
            showToast(statusMsg);
        }
    }
    
    /**
     * Each of the three repeat modes has its own icon; any other value shows the off icon. mode
     * must be non-null for the switch.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView modeIndicator = (ImageView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_repeat);
        if (modeIndicator != null) {
            switch (mode) {
                case OFF:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    modeIndicator.setImageDrawable(getResources().getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Updates the service, the activity's playlist, the icon and the REPEAT_MODE preference read
     * by getRepeatMode; null or empty statusMsg shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String statusMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (statusMsg != null && statusMsg.length() > 0) {
            showToast(statusMsg);
        }
    }
    
    /**
     * Reusing one Toast means a quick series of messages replaces its text instead of queueing
     * separate toasts; empty messages are ignored.
     */
    private void showToast(String statusMsg) {
        if (statusMsg != null && statusMsg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMsg);
                statusToast.show();
            }
        }
    }
    
    /**
     * Pause is shown and play hidden only when playing is true and the service holds this
     * playlist. Example: the service plays another playlist and playing is true, so play stays
     * visible. Buttons are looked up again when not cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean enablePause = playing && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.play);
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
            pauseButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.pause);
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
     * True only when the cache service is bound, the URI is non-empty and the file at the path the
     * service gives exists; without a cache service the context menu offers download.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Requires a list adapter, since getItem is called on getListAdapter() without a check. The
     * playlist index moves even when no service is bound, but nothing else happens then.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
        	if (audioService != null) {
	            // The service gets this playlist and has autoplay turned off before the play
	            // command, which names the track by index.
	            audioService.setPlaylist(playlist);
	            audioService.refresh();
	            audioService.setAutoPlay(false);
	            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", trackIndex);
	            startService(playIntent);
	            // the following will force the track title to be updated
	            trackTitleView = null;
	            // Not yet bound: bind with the same intent and mark a request as outstanding so
	            // onStart does not bind again. Already bound: refresh the seek bar at once.
	            if (!isBound) {
	                serviceStarted = true;
	                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
	            }
	            else {
	                updateSeekBar();
	            }
        	}
        }
    }
    
    // hands the playlist to the service, keeping its current track when both lists match
    void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a playlist other than the activity's current one, the new
                // playlist is attached only if isSamePlaylist matches it; otherwise the method
                // returns and the service keeps its playlist.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the item being played;
                    // otherwise the new playlist is searched by item, then by URI. Example:
                    // service index 3, but the playing item sits at 5 in the new list, gives 5;
                    // not found gives -1.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currItem = audioService.getCurrentItem();
                        if (currItem != null) {
                            trackIndex = newPlaylist.indexOf(currItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's own current index as
                    // it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist, including the
                // identical case that skipped the index matching.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist, which then receives the new one
            // directly.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * The total-time view is looked up once and cached; nothing is shown when the layout lacks it.
     */
    private void setTotalTime(String timeStr) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName (int type ) {
        String typeName = "";
        switch(type) {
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
     * Looked up lazily because onCreate never caches this view; the service receiver calls this
     * with "0:00" and formatted positions.
     */
    void setCurrentTime(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }
    
    /**
     * statusText is updated even when the view is missing, so saved state and the receivers see
     * the latest title. onStop and playTrackAt null trackTitleView, which forces a fresh lookup
     * here.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the fixed id and current modes, publishes it as the manager's
     * current playlist, then asks the manager to fill it from four resource arrays and save it to
     * the JSON file. The local playlist shadows the field, which changes only when the expanded
     * broadcast arrives; the spinner stays until that broadcast or an expansion error hides it.
     */
    final void expandPlaylist() {
    	Intent expandIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58679_PlaylistManager.class); 
        Playlist playlist = new PlaylistBuilder(this).setId("Audio58679/playlist_448562_257169_58679")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            Audio58679_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_files); 
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_titles);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_descriptions);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_types);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58679_playlist.json");
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgressIndicator();
        }  else {
        	Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListAdapter(getListView());        	
        } 
    }

    /**
     * The stored name wins, and OFF's name is the default when none is stored; valueOf throws if
     * the stored text names no RepeatMode. The playlist, service and OFF fallbacks run only when
     * no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    
    /**
     * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default; valueOf
     * throws on unknown text.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible row and the pixel top of its view (0 for an empty list), which
     * refreshListAdapter restores with setSelectionFromTop, plus the player state and current
     * track when a playlist exists.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null 
        		&& playlist != null 
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Returns true when no TelephonyManager is available or the phone type is anything but
     * PHONE_TYPE_NONE; it returns false only for a device reporting no phone type. The ringtone
     * menu entry appears only when it is true, and setAsRingtone refuses ringtones when it is
     * false.
     */
    private boolean isNonCellularDevice() {
        boolean nonCellularDevice = false;
        TelephonyManager teleman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (teleman == null || teleman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            nonCellularDevice = true;
        }
        return nonCellularDevice;
    }
    
    /**
     * Share text comes from the prepared service when possible, otherwise from the playlist's
     * current item, and finally from the activity title.
     */
    private Intent createShareIntent() {
        AudioItem audioItem;
        String trackText = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            // The no-track message is never shared as a track name; only a real title gets the
            // listening_to wrapper.
            if (title != null && title.length() > 0 && !title.equals(getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.no_track))) {
                trackText = getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.listening_to, title);
            }
            AudioItem audioItem2 = audioService.getCurrentItem();
            // The item's URI is appended after a space when the item asks for it, even when no
            // title text was built.
            if (audioItem2 != null && audioItem2.showsUri()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += audioItem2.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                audioItem = playlist.getCurrentItem();
                trackText = buildNowPlayingText(audioItem);
            }
        }
        
        // Reached when nothing above produced text, for example with no prepared service and no
        // current index.
        if (trackText.length() == 0) {
            trackText = getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.listening_to, ActivityUtils.getTitle(this, sourceType));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, trackText);
        return share;
    }
    
    /**
     * Swaps the refresh item for an indeterminate progress layout; before the menu exists, the
     * request is remembered in progressPending instead.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.talnelor.chalisa.sangrah.hindi.app.R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears a pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * The seek bar is found again on every call because onStop nulls the field.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.seekbar);
        if (seekBar != null) {
            // Enabled only while the service holds this playlist; otherwise it is disabled and its
            // values left untouched.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                // times are only read once the service has a prepared track
                if (audioService.isPrepared()) {
                    // The maximum is the service duration, so positions from POSITION_CHANGED
                    // broadcasts use the same units.
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is refreshed only when the view reference was cleared, as
                    // playTrackAt and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currTime = audioService.getPosition();
                    // A position of -1 is shown as 0 and "0:00"; a duration of -1 is shown as
                    // "0:00" total time.
                    if (currTime != -1) {
                        seekBar.setProgress(currTime);
                        setCurrentTime(TimeFormatter.format(currTime));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    // One progressUpdater post per call, and only while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every enabled update, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name, so the activity's playlist is published as the
     * manager's current playlist before the service starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.action.SAVE", null, this, Audio58679_PlaylistManager.class);
        saveIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58679_playlist.json");
        Audio58679_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.play) {
                // Play first hands the activity's playlist to the service so the command applies
                // to this list; the index is the playlist's current one, or 0 with no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.prev) {
                // With the service on this playlist, previous and next go to the service;
                // otherwise only the local playlist index moves and the list is redrawn, with no
                // playback.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        // Local next uses MANUAL advance mode.
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_shuffle_box) {
                // Any stored order other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_shuffle_is_off));
                }
            }
            else if (view.getId() == com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_repeat_box) {
                RepeatMode currMode = getRepeatMode();
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for the
                // new mode.
                switch(currMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list position and the group id the action; listOffset turns the
        // position into a playlist index. onCreateContextMenu adds groups 1, 2, 3, 4, 6, 12 and
        // 19, and an id of -1 goes straight to super.
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            handled = true;
            AudioItem audioItem = null;
            int itemId = index + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Each ringtone group acts only while its feature switch is on, mirroring the
                    // menu builder.
                    if (ringtoneEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // 12 downloads without autoplay and 11 with autoplay, directly when the cache
                // service is bound, otherwise through an intent to AudioCacheService.
                // Non-cacheable items and live streams are ignored without a message.
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent dlIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                                dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent dlIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                                dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file directly, or through a DELETE intent when the cache
                    // service is not bound.
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            }
                            else {
                                Intent dlIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    // Resets progress to zero: for the service's current track it also seeks to 0
                    // with autoplay off; other tracks only get their stored cache progress reset,
                    // and only with a bound cache service.
                    if (audioService != null && playlist != null) {
                        boolean shouldRefresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }
                            shouldRefresh = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            shouldRefresh = true;
                        }
                        if (shouldRefresh) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both simply play the chosen track.
                    playTrackAt(itemId);
                    break;
                case 15:
                    playTrackAt(itemId);
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the chosen row is the current track
                    // of the playlist the service holds.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 4:
                    // Shares the chosen item's text rather than the playing track's, with the
                    // activity title as fallback.
                    if (shareEnabled) {
                        Intent shareIt = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String trackText = buildNowPlayingText(audioItem);
                                if (trackText.length() == 0) {
                                    trackText = getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.listening_to, ActivityUtils.getTitle(this, sourceType));
                                }
                                shareIt = new Intent(Intent.ACTION_SEND);
                                shareIt.setType("text/plain");
                                shareIt.putExtra(Intent.EXTRA_TEXT, trackText);
                            }
                            else {
                                Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIt != null) {
                            startActivity(shareIt);
                        }
                    }
                    break;
                case 6:
                    // Remembers the item and opens progress dialog 3, whose onPrepareDialog starts
                    // the metadata fetch.
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
    	return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talnelor.chalisa.sangrah.hindi.app.R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.music_controls);
        // The controls layout is inflated into the stub; setInflatedId(-1), which is View.NO_ID,
        // keeps the inflated root's own id.
        if (stub != null) {
            stub.setLayoutResource(com.talnelor.chalisa.sangrah.hindi.app.R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.track_title);
                if (trackTitle != null) {
                    int textColor = 0;
                    // A parse failure leaves the title in its default color.
                    try {
                        textColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e) {
                        // leave as default color
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }
        // Each control is wired only if the layout has it; all share this activity's onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The up arrow is always enabled; themeHelper decides how it is shown.
            boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
            ActivityUtils.setHomeAsUp(bar, true, useHomeAsUp);
            ActivityUtils.setTitle(bar, com.talnelor.chalisa.sangrah.hindi.app.R.string.Audio58679_activity_title);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), com.talnelor.chalisa.sangrah.hindi.app.R.drawable.audio58679_background_image);
        }
        View frost = findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.background_frosting);
        if (frost != null) {
            // translucent dark grey
            frost.setBackgroundColor(0x7F333333);
        }
        boolean metadataRestored = false;
        // metadataRestored is true when the info dialog was showing or a fetch was pending, which
        // changes the max age passed when loading the playlist file.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            metadataRestored = showingTrackInfo;
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                metadataRestored = true;
            }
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        firstLoad = savedInstanceState == null;
        
        // With the manager idle, an expandable playlist is loaded from its file with a 24-hour max
        // age, or 0 while restoring track info; a non-expandable one is built here and shown at
        // once.
        if (!Audio58679_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_types,
                    com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                loadPlaylistFile(!showingTrackInfo && !metadataRestored ? 86400000L : 0L);
            }
            else {
                // Built synchronously from the four resource arrays with the stored modes, so no
                // manager broadcast is involved.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio58679/playlist_448562_257169_58679") 
                        .setTracks(this, com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_files, 
                        com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_titles, 
                        com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_descriptions,
                        com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        }
        else {
            // While the manager is busy, its broadcasts will deliver the playlist; expandability
            // is recomputed only on a fresh start because saved state already carried it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_types,
                        com.talnelor.chalisa.sangrah.hindi.app.R.array.Audio58679_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Audio58679_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            rotation = disp.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position plus listOffset indexes the playlist, but menu items store only
        // info.position; onContextItemSelected adds listOffset again, so both must change
        // together.
        final int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_title);
                }
                // The ringtone entry needs both the switch and isNonCellularDevice returning true.
                if (ringtoneEnabled && isNonCellularDevice()) {
                    menu.add(1, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_share);
                }
                // A track with a URL is offered for download into the cache, or for deletion once cached.
                if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                    if (isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_delete_cached);
                    }
                    else {
                        menu.add(12, info.position, 0, com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_context_menu_download);
                    }
                }
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 is the about dialog, 2 shows track info and 3 is the progress dialog shown
        // while fetching. Each is created once and prepared in onPrepareDialog before every
        // showing.
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater vi = LayoutInflater.from(this);
                trackInfoView = vi.inflate(com.talnelor.chalisa.sangrah.hindi.app.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(com.talnelor.chalisa.sangrah.hindi.app.R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                    .setOnCancelListener(new InfoCancelListener(this))
                    .create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new ProgressCancelListener(this));
                break;
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.talnelor.chalisa.sangrah.hindi.app.R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.share);
            if (shareItem != null) {
                // First the history file, then the share intent.
                ShareActionProvider sharer = (ShareActionProvider) shareItem.getActionProvider();
                sharer.setShareHistoryFileName("share_history.xml");
                Intent shareIt = createShareIntent();
                sharer.setShareIntent(shareIt);
            }
        }
        else {
            menu.removeItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.share);
        }
        inflater.inflate(com.talnelor.chalisa.sangrah.hindi.app.R.menu.default_options_menu, menu);
        // The refresh item exists only when needsRefresh; a spinner requested before this point is
        // applied now through refreshMenuItem.
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // The pending info task is cancelled and the service reference dropped, so late callbacks
        // find no service.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (runningTask != null) {
            runningTask.cancel(true );
            runningTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        // Drops the background drawables so the image is not held after the activity ends.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // A negative index after adding listOffset is ignored.
        int pos = position + listOffset;
        if (pos >= 0) {
            playTrackAt(pos);
        }
        super.onListItemClick(listView, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // The scroll position is saved before re-expanding, so refreshListAdapter can restore
            // it when the new playlist arrives.
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so after switching they are also offered to
            // ActivityUtils.handleOptionsItem and possibly super.
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_off:
                // Repeat items act only with a playlist; without one they stay unhandled and are
                // passed on.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Only shows a toast; no track is selected.
            case com.talnelor.chalisa.sangrah.hindi.app.R.id.goto_current_track:
                Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        
        // Unhandled items go first to the shared ActivityUtils handler, then to super.
        if (!handled) {
            if (!ActivityUtils.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            }
            else {
                handled = true;
            }
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so the next refreshListAdapter can restore
        // it.
        savePlaybackState();
        configChanging = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each optional section (artist, album, year, shoutcast, description) shows its
                // heading, divider and text only when its value is non-empty; the title falls back
                // to a no-title message.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.title_text);
                    if (infoText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            infoText.setText(trackInfoTitle);
                        }
                        else {
                            infoText.setText(getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.artist_heading);
                    View hr = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.artist_line);
                    infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoArtist);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.album_heading);
                    hr = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.album_line);
                    infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoAlbum);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.year_heading);
                    hr = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.year_line);
                    infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoYear);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.shoutcast_heading);
                    hr = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.shoutcast_line);
                    infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoShoutcast);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.description_heading);
                    hr = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.description_line);
                    infoText = (TextView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoDescription);
                            infoText.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.scrollview);
                            if (sv != null) {
                                // The runnable is queued on the scroll view rather than run at
                                // once, so it runs after the description text has been set.
                                sv.post(new ScrollRunnable2(this, sv));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // The fetch task is kept in runningTask so onDestroy can cancel it; results go to
                // the callbacks built with this activity and the item.
                if (pendingInfoItem != null) {
                    AudioItem audioItem = pendingInfoItem;
                    // Live streams are queried remotely by URI instead of reading file metadata.
                    if (audioItem.getType().isLiveStream()) {
                        pendingInfoItem = audioItem;
                        StreamInfoCallbackAlt sicb = new StreamInfoCallbackAlt(this, audioItem);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(sicb);
                        runningTask = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    }
                    else {
                        pendingInfoItem = audioItem;
                        TrackInfoCallback cb = new TrackInfoCallback(this, audioItem);
                        // An asset path is prefixed with the playlist folder when one is set, then
                        // opened from the app's assets for the metadata task.
                        if (audioItem.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(cb);
                            runningTask = metadataTask;
                            try {
                                String localPath = audioItem.getUri();
                                String path = (playlist != null) ? playlist.getFolder() : null;
                                if (path != null && !"".equals(path)) {
                                    localPath = path + "/" + localPath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(localPath);
                                metadataTask.execute(afd);
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                runningTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new DownloadErrorRunnable(this, audioItem));
                                }
                            }
                        }
                        else {
                            // Non-asset tracks are loaded from their URI.
                            UrlLoadTask urlTask = new UrlLoadTask(cb);
                            runningTask = urlTask;
                            urlTask.execute(audioItem.getUri());
                        }
                    }
                }
                else {
                    // Without a pending item, for example after recreation lost it, a no-track
                    // runnable is posted.
                    if (handler != null) {
                        handler.post(new NoTrackRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the stored shuffle and repeat modes each time the
        // menu is shown.
        MenuItem submenuItem = menu.findItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.shuffle_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                PlayOrder order = getPlaylistMode();
                int selItem = order == PlayOrder.SEQUENTIAL ?
                        com.talnelor.chalisa.sangrah.hindi.app.R.id.shuffle_mode_off : com.talnelor.chalisa.sangrah.hindi.app.R.id.shuffle_mode_on;
                MenuItem item = submenu.findItem(selItem);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        submenuItem = menu.findItem(com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode order = getRepeatMode();
                int selItem;
                switch(order) {
                    case OFF:
                        selItem = com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selItem = com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selItem = com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_all;
                        break;
                    default:
                        selItem = com.talnelor.chalisa.sangrah.hindi.app.R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = submenu.findItem(selItem);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload: EXPANDED status triggers a new expansion, SAVED a file
        // load with a 24-hour max age, and any other status nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio58679_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, when the list applies it once.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause resets the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read in onCreate and onRestoreInstanceState; the
        // dialog scroll offset is read only while the info dialog is showing.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        // The player type preference is read on every start.
        ActivityUtils.refreshActionBar(getSupportActionBar(), sourceType);

        streamType = PodcastPreferences.getPlayerType(this);

        // Binding happens only when neither bound nor already requested, with the START action and
        // player type 0.
        if (!isBound && !serviceStarted) {
            serviceStarted = true;
            Intent startIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start; CATEGORY_DEFAULT is added to
        // every filter.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio58679$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio58679$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // The saved action is registered even though PlaylistManagerReceiver has no branch for
            // it.
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58679.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio58679$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Called before the service connects, which leaves the seek bar disabled until a later
        // update.
        updateSeekBar();
        // A new loader task is created on each start and linked to this activity before it runs.
        playlistTask = new LoaderTask();
        playlistTask.audio = this;
        playlistTask.execute();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The cache connection is unbound only when marked ready.
        if (playerReady) {
            unbindService(cacheConnection);
            playerReady = false;
        }
        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audio58679_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }        
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }        
        // Unbinding also clears serviceStarted so the next onStart binds again.
        if (isBound) {
            unbindService(playerConnection);
            isBound = false;
            serviceStarted = false;
        }        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Clearing the cached views forces setTrackTitle and updateSeekBar to look them up again
        // after a restart.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
