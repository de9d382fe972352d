/*
 * A list screen for one fixed audio playlist, with transport buttons, a seek bar, shuffle and
 * repeat indicators and a per-track context menu for ringtones, sharing, track info and cache
 * downloads. Playback runs in AudioService: the activity binds to it in onStart through
 * audioConnection, sends commands as startService intents built from the service's action strings,
 * and learns of changes through receivers registered in onStart and removed in onStop. Tracks come
 * either straight from resource arrays or, when the list is expandable, from
 * Audio58691_PlaylistManager, which loads, expands and saves a JSON file, hands playlists over
 * through its static current playlist and answers by broadcast. Play order and repeat mode live in
 * shared preferences and are copied onto both the activity's and the service's playlist.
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

public class Audio58691
extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean showDefaults = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar home icon acts as up.
     */
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
    /**
     * Content view of the track info dialog (id 2), created in onCreateDialog, filled in
     * onPrepareDialog and read in onSaveInstanceState for its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved as TrackInfoScrollY so a recreated dialog
     * can scroll back to it.
     */
    int trackInfoScrollY;
    /**
     * This and the next five strings are the values the track info dialog shows; they are saved to
     * and restored from the instance state under their TrackInfo keys.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose details are being looked up: set from context menu group 6, read when dialog 3 is
     * prepared, and saved as GettingTrackInfo so a recreated activity resumes the lookup.
     */
    AudioItem pendingItem;
    /**
     * The running track info lookup, kept so onDestroy can cancel it.
     */
    ListLoadTask loadTask;
    private Audio58691$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStatusTask cacheStatusTask;
    /**
     * True when the playlist is built by the playlist manager rather than straight from resources;
     * decides loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean expandable;
    /**
     * True only after a creation without saved state; updateList uses it once to decide whether to
     * start track 0 and then clears it.
     */
    boolean firstLoad;
    private boolean configChanging;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh action of the options menu; null before the menu exists or when no refresh is
     * offered.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was asked for before refreshItem existed, so onCreateOptionsMenu
     * can show it then; also saved as StartProgressWhenActionReady.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Passed to ActivityUtils for the action bar and for the fallback share text.
     */
    int sourceId = -1;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices; this class leaves it at 0, so the two match
     * here.
     */
    private int listOffset;
    /**
     * The activity's playlist; the playlist manager receiver replaces it after a load or
     * expansion.
     */
    Playlist playlist;
    AudioCacheStore cacheStore;
    private PlayerType playerType = PlayerType.STREAM;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageView backgroundImage;
    /**
     * Created lazily by showToast and reused for each message.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * serviceBound chooses in playTrack between binding and only refreshing the seek bar;
     * bindingPending keeps onStart and playTrack from calling bindService while a bind is under
     * way. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * These flags gate the context menu entries and the share action; all start true and this
     * class does not change them.
     */
    private boolean showRingtone = true;
    private boolean showNotification = true;
    private boolean showAlarm = true;
    private boolean showShare = true;
    private boolean showShareMenu = true;
    boolean keepAlive = false;
    /**
     * Last text given to setTrackTitle; compared with the no_track text to decide whether a stop
     * blanks the title, and saved as StatusText.
     */
    String statusText;
    /**
     * The bound player service, null until connected and after onDestroy; checked for null before
     * use, directly or through isPlaylistActive.
     */
    AudioService audioService;
    private Audio58691$AudioServiceReceiver audioServiceReceiver;
    /**
     * When true, onStop unbinds cacheConnection and clears the flag.
     */
    boolean audioServiceAvailable;
    /**
     * Created with the activity, so its runnables run on the thread that built it; onPrepareDialog
     * posts fallback and error runnables here.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * When null, cache actions go to AudioCacheService as startService intents instead of direct
     * calls.
     */
    AudioCacheService audioCacheService;
    private Audio58691$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection audioConnection;
    ServiceConnection cacheConnection;
    /**
     * progressTimer drives the blinking of the current time through VisibilityToggle;
     * progressUpdater is posted on the seek bar one second after updateSeekBar while playback
     * runs.
     */
    ProgressTimer progressTimer;
    Runnable progressUpdater;

    /**
     * The connections are made once per instance because unbindService must receive the same
     * ServiceConnection object that bindService was given.
     */
    public Audio58691() {
        audioConnection = new AudioServiceConnection3(this);
        cacheConnection = new CacheServiceConnection5(this);
        progressTimer = new ProgressTimer(new VisibilityToggle(this));
        progressUpdater = new ProgressUpdater2(this);
    }

    /**
     * Builds the "listening to" text for one item. Example: title "A", performer "P", year "S"
     * gives "A (P, S)". A web link appends its URI after a space. With no title only the URI is
     * used, and a null item yields the template with an empty string.
     */
    private String describeItem(AudioItem item) {
        String str;
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String performer = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean byAnyArtist = false;
                if(performer != null && performer.length() > 0) {
                    byAnyArtist = true;
                }

                boolean hasAlbum = false;
                if(album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasYear = false;
                if(year != null && year.length() > 0) {
                    hasYear = true;
                }
                // Parts are joined with ", " in the order performer, album, year, skipping
                // empty ones, so no leading or doubled comma appears.
                if(byAnyArtist || hasAlbum || hasYear) {
                    str = description + " (";
                    if (byAnyArtist) {
                        str = str + performer;
                        if (hasAlbum) {
                            str += ", " + album;
                        }
                        if (hasYear) {
                            str += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            str += album;
                            if (hasYear) {
                                str += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                str += year;
                            }
                        }
                    }
                    description = str + ")";
                }
                str = description;
                if (item.showsUri()) {
                    if (str.length() > 0) {
                        str += " ";
                    }
                    str = str + item.getUri();
                }
            } else {
                // With no title the URI alone is used; a null or empty URI becomes an empty
                // string.
                str = item.getUri();
                if (str != null && str.length() > 0) {
                    str = item.getUri();
                } else {
                    str = "";
                }
            }
        } else {
            str = "";
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and telephony for type 1; the first that fails shows a toast. Otherwise SetRingtoneService
     * gets the item, the playlist folder and the type, and reports back to SetRingtoneReceiver.
     * ringtoneType must be 1, 2 or 4, since the failure toasts call ringtoneTypeName, which throws
     * for any other value.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(storageState)) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhone() && ringtoneType == 1) {
                        // Type 1 is the ringtone, refused on devices whose TelephonyManager
                        // reports no phone.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the saved Audio58691_playlist.json, passing maxAgeMillis
     * as its age limit; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED on the
     * playlist manager receiver, which expands the list in the second case. onCreate passes one
     * day or 0, onRestart one day.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.LOAD", null, this, Audio58691_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58691_playlist.json");
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Puts this.playlist into the list: a PlaylistAdapter is created on the first call and
     * afterwards given the new playlist. It then restores the scroll position from the activity
     * preferences and, on the first load only, may start track 0. Nothing happens when listView is
     * null.
     */
    void updateList(ListView listView) {
        int cur = -1;
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio58691));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restore the scroll position saved in onPause.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                cur = preferences.getInt("listIndex", 0);
                int currentTop = preferences.getInt("listTop", 0);
                // Without saved values both read 0, which selects the first row flush with the
                // top.
                this.getListView().setSelectionFromTop(cur, currentTop);
            }

            // On a fresh start, track 0 plays when the service has autoplay pending or is active
            // with another playlist; firstLoad is cleared only once both the service and playlist
            // exist, so a later call can still do this.
            if(this.firstLoad && this.playlist != null && this.audioService != null) {
                boolean playlistsMatch = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isAutoPlayPending() || this.audioService.isActive() && !playlistsMatch) {
                    this.playTrack(0);
                }

                this.firstLoad = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; nothing happens when the layout lacks the
     * indicator.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {

            switch(playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the order on the activity's playlist and on the service's playlist, shuffling each for
     * SHUFFLE, then updates the indicator, stores the order under PLAYLIST_MODE and shows the
     * message if any. The service's playlist is shuffled only when there is no activity playlist
     * or hasSameOrder reports that its order differs from the activity's.
     */
    private void setPlayOrder(PlayOrder playOrder, String message) {
        if(this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if(playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if(playOrder == PlayOrder.SHUFFLE && (this.playlist != null?!servicePlaylist.hasSameOrder(this.playlist):true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(playOrder);
        SharedPreferences sharedPrefs = this.getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if(sharedPrefsEditor != null) {
                sharedPrefsEditor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so a getPlayOrder call right after sees the new
                // value.
                sharedPrefsEditor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {

            switch(repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Applies the mode to the service and to the activity's playlist, updates the indicator,
     * stores it under REPEAT_MODE for getRepeatMode and shows the message unless it is null or
     * empty. Unlike setPlayOrder, the service is told through its own setter rather than through
     * its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPrefs = this.getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if(prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", repeatMode.name());
                prefEditor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Null or empty info shows nothing; otherwise the one lazily made Toast gets the new text and
     * is shown again.
     */
    private void showToast(String info) {
        if(info != null && info.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(info);
                this.toast.show();
            }
        }

    }

    /**
     * Shows exactly one of play and pause. Pause appears only when inProgress is true and the
     * service holds this activity's playlist; for example, inProgress true while the service plays
     * another playlist still shows play. Both buttons are looked up lazily and skipped if missing.
     */
    void updatePlayPauseButtons(boolean inProgress) {
        boolean showPause = inProgress && this.isPlaylistActive();
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    // True when the cache service already holds a downloaded file for the given URI.
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Selects trackIndex in the playlist, hands the playlist to the service, turns autoplay off
     * and sends the play action with TRACK_INDEX. The item is read from the list adapter, so
     * updateList must have set the adapter and trackIndex must be a valid adapter position. With
     * no service or item the selection still changes but nothing is sent.
     */
    void playTrack(int trackIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
        if(item != null) {
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                this.audioService.setAutoPlay(false);
                Intent trackService = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                trackService.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", trackIndex);
                this.startService(trackService);
                // Clearing titleView makes the next updateSeekBar read the title from the service
                // again.
                this.titleView = null;
                // An unbound service is bound with the same intent; a bound one only needs the
                // seek bar refreshed.
                if(!this.serviceBound) {
                    this.bindingPending = true;
                    this.bindService(trackService, this.audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    this.updateSeekBar();
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track selected in it.
     * If the service holds a playlist that is neither identical to this.playlist nor the same
     * playlist as newPlaylist, the method returns and the service keeps its own. Nothing happens
     * when the service or newPlaylist is null.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                if(!servicePlaylist.isIdentical(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Keep the service's current track selected in the new playlist.
                    int playlistIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept if it still points at its current item;
                    // otherwise that item is searched in newPlaylist by item, then by URI.
                    // Example: index 3 no longer matches, indexOf gives -1, indexOfUri gives 5, so
                    // track 5 becomes current. An index that stays -1 leaves the selection alone.
                    if(playlistIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(playlistIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            playlistIndex = newPlaylist.indexOf(currentItem);
                            if(playlistIndex == -1) {
                                playlistIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            playlistIndex = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(playlistIndex)) {
                        newPlaylist.setCurrentIndex(playlistIndex);
                    }
                }

                // Copying the player state makes the new playlist report the same state as the
                // service.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }

    }

    /**
     * Looks up the total time label once and caches it; a missing label is ignored.
     */
    private void setTotalTime(String timeString) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(timeString);
        }

    }

    /**
     * Maps types 1, 2 and 4 to the ringtone, notification and alarm names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String result;
        switch(type) {
            case 1:
                result = this.getString(R.string.ringtone);
                break;
            case 2:
                result = this.getString(R.string.notification_sound);
                break;
            case 4:
                result = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * The label is cached in currentTimeView, which startProgressTimer also needs; a missing label
     * is ignored.
     */
    void setCurrentTime(String timeString) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }

    }

    /**
     * statusText is recorded even when no title view exists, so it is still saved and compared
     * later.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if(this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    /**
     * Starts an expansion: an empty playlist with the fixed id and stored modes becomes the
     * manager's current playlist, and the EXPAND intent passes the resource arrays of files,
     * titles, descriptions and track types, the JSON file name and a request to save afterwards.
     * The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If
     * no playlist can be built, a toast shows and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio58691_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist emptyPlaylist = builder.setId("Audio58691/playlist_448562_257169_58691").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if(emptyPlaylist != null) {
            Audio58691_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58691_track_files);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58691_track_titles);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58691_track_descriptions);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58691_track_types);
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58691_playlist.json");
            expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }

    }

    /**
     * Sources in order: the REPEAT_MODE preference (OFF when missing), then the activity's
     * playlist, the service, and OFF. A stored name that is not a RepeatMode constant makes
     * valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPrefs = this.getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as default.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPrefs = this.getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            playOrder = PlayOrder.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if(playOrder == null) {
            if(this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            }
            else if(this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Stores the first visible row and its top offset in pixels, plus the playlist's player state
     * and current index, in the activity's private preferences; updateList reads listIndex and
     * listTop back. Example: row 7 first visible and scrolled 12 px up stores listTop -12, and
     * setSelectionFromTop(7, -12) restores that view.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int topY = firstView == null? 0:firstView.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topY);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True when the service exists and plays the same playlist as this activity; the service
     * receiver ignores broadcasts otherwise.
     */
    final boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    // progressTimer blinks the current time while progress is stopped (paused); while it moves the
    // blinking ends and the time stays shown.
    final void startProgressTimer() {
        if(this.progressTimer != null && this.currentTimeView != null) {
            this.progressTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * "phone" is Context.TELEPHONY_SERVICE; a missing manager counts as having a phone, and only
     * PHONE_TYPE_NONE counts as none.
     */
    private boolean hasPhone() {
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        if(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhone = false;
        }

        return hasPhone;
    }

    /**
     * Builds the share text from the service when it has a prepared track: its now-playing text
     * unless empty or the no_track placeholder, plus the item's URI when it shows one. Otherwise
     * it describes the playlist's current item, and if that gives nothing it falls back to the
     * activity title. The result is a plain text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String itemListenedTo = "";
        if(this.audioService != null && this.audioService.isPrepared()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                itemListenedTo = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.showsUri()) {
                if(itemListenedTo.length() > 0) {
                    itemListenedTo = itemListenedTo + " ";
                }

                itemListenedTo = itemListenedTo + currentItem.getUri();
            }
        }
        else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            itemListenedTo = this.describeItem(this.playlist.getCurrentItem());
        }

        if(itemListenedTo.length() == 0) {
            itemListenedTo = this.getString(R.string.listening_to, ActivityUtils.getTitle(this, this.sourceId));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", itemListenedTo);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Until the menu exists, remember to show the progress once it is created.
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshing = false;
        }
        else {
            this.refreshing = true;
        }

    }

    /**
     * Zeroes the seek bar, looking it up if needed, and the current time label.
     */
    final void resetSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not show the spinner again.
     */
    final void hideRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.refreshing = false;
    }

    /**
     * Rebuilds the seek bar from the service. It is enabled only when the service holds this
     * playlist; with a prepared track the maximum becomes the duration, progress and labels show
     * position and duration with 0:00 for a -1 value, and while playing progressUpdater is
     * scheduled one second later. A new seek listener is attached and the buttons follow
     * isPlaying. The bar is looked up on each call because onStop clears it.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlaylistActive()) {
                this.seekBar.setEnabled(true);
                if(this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // titleView is null after playTrack or onStop, and this re-reads the title
                    // from the service.
                    if(this.titleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int currentPosition = this.audioService.getPosition();
                    int duration;
                    if(currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        this.setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    duration = this.audioService.getDuration();
                    if(duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }

                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new PlayerSeekListener( this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The manager takes the playlist to save from its static current playlist, so that is set
     * before the SAVE intent starts; the receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.action.SAVE", null, this, Audio58691_PlaylistManager.class);
        saveIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58691_playlist.json");
        Audio58691_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    /**
     * Starts progressTimer, which blinks the current time while progress is halted;
     * startProgressTimer ends it.
     */
    final void stopProgressTimer() {
        if(this.progressTimer != null) {
            this.progressTimer.start();
        }

    }

    /**
     * Indicators follow the stored preferences, not the playlist.
     */
    final void refreshIndicators() {
        PlayOrder playOrder = this.getPlayOrder();
        this.updateShuffleIndicator(playOrder);
        RepeatMode repeatMode = this.getRepeatMode();
        this.updateRepeatIndicator(repeatMode);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and indicator boxes. Play and pause go to the service; previous
     * and next go to the service only when it holds this playlist, and otherwise just move the
     * local selection and redraw the list. The shuffle box toggles between SEQUENTIAL and SHUFFLE,
     * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // The service is given this playlist first, so play starts from the activity's
                    // list at its current index; an index of -1 with no selection is sent
                    // unchanged.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = 0;
                    if(this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }

                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                }
            }
            else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.prev) {
                if(this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next) {
                if(this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                if(this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    this.setPlayOrder(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlayOrder(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // Any other RepeatMode value changes nothing.
                switch(repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                }
            }
        }
    }

    /**
     * Runs the action chosen in a track's context menu. The item id holds the list position, which
     * listOffset turns into a playlist index, and the group id picks the action: 1 to 3 set
     * ringtone, notification or alarm sound, 4 shares, 6 looks up track info, 11 and 12 download
     * with or without autoplay, 13 cancels a download, 14 and 15 play, 16 to 18 pause, stop or
     * restart the track, and 19 deletes the cached copy. Each listed group counts as handled even
     * when its checks stop it; other groups and an id of -1 go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isPlaylistActive = false;
        boolean handled = false;
        Intent shareIntent = null;
        int itemId = item.getItemId();
        if(itemId != -1) {
            int trackIndex = itemId + this.listOffset;
            switch(item.getGroupId()) {
                case 1:
                    if(this.showRingtone) {
                        this.setRingtone(trackIndex, 1);
                    }
                    break;
                case 2:
                    if(this.showNotification) {
                        this.setRingtone(trackIndex, 2);
                    }
                    break;
                case 3:
                    if(this.showAlarm) {
                        this.setRingtone(trackIndex, 4);
                    }
                    break;
                case 4:
                    if(this.showShare) {
                        if(this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(trackIndex);
                            if(selectedItem != null) {
                                String shareText = this.describeItem(selectedItem);
                                if(shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, ActivityUtils.getTitle(this, this.sourceId));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if(this.playlist != null) {
                        AudioItem info = this.playlist.getItem(trackIndex);
                        if(info != null) {
                            info.getType().isLiveStream();
                            this.pendingItem = info;
                            // Showing dialog 3 triggers onPrepareDialog, which starts the lookup
                            // for pendingItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem info = this.playlist.getItem(trackIndex);
                        if(info != null && info.isCacheable() && !info.getType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes as a DOWNLOAD intent whose AUTOPLAY extra matches the last
                            // argument of download.
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(info.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", info.getUri());
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem info = this.playlist.getItem(trackIndex);
                        if(info != null && info.isCacheable() && !info.getType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(info.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", info.getUri());
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem info = this.playlist.getItem(trackIndex);
                        if(info != null) {
                            this.audioCacheService.cancelDownload(info.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(trackIndex);
                    break;
                case 15:
                    this.playTrack(trackIndex);
                    break;
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        // The track must be the service's current track in this same playlist;
                        // otherwise no command is sent.
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            isPlaylistActive = true;
                        }

                        if(isPlaylistActive) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            isPlaylistActive = true;
                        }

                        if(isPlaylistActive) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            isPlaylistActive = true;
                        }

                        // For the playing track the service seeks to 0 and the stored progress is
                        // reset; for another track only the stored progress is reset, which needs
                        // the cache service. The list is redrawn when either happened.
                        if(isPlaylistActive) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(trackIndex), 0);
                            }

                            isPlaylistActive = true;
                        }
                        else if(this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(trackIndex), 0);
                            isPlaylistActive = true;
                        }
                        else {
                            isPlaylistActive = false;
                        }

                        if(isPlaylistActive) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem info = this.playlist.getItem(trackIndex);
                        if(info != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(info.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", info.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping the handled
                    // flag below.
                    handled = super.onContextItemSelected(item);
                    return handled;
            }

            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen and then obtains the playlist. The music controls are inflated from their
     * stub, click listeners attached, the action bar, background and frosting set up, and saved
     * track info state restored. If the playlist manager is idle, an expandable list is loaded
     * from its saved file and any other is built straight from the resource arrays; if it is busy,
     * its pending broadcast delivers the list and only the spinner is shown while it expands.
     */
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
        if(controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            controls.setInflatedId(-1);
            View inflated = controls.inflate();
            if(inflated == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // A color string that fails to parse leaves the layout's color in place.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {

                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicatorBox = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = this.findViewById(R.id.indicator_repeat_box);
        if(repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar, true, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(actionBar, R.string.Audio58691_activity_title);
        }

        ListView list = this.getListView();
        this.registerForContextMenu(list);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio58691_background_image);
        }

        View bf = this.findViewById(R.id.background_frosting);
        if(bf != null) {
            bf.setBackgroundColor(2134061875);
        }

        boolean hasPendingInfo = false;
        if(state != null) {
            // hasPendingInfo is true when the info dialog was showing or a lookup was in progress.
            hasPendingInfo = this.showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            this.pendingItem = (AudioItem)state.getParcelable("GettingTrackInfo");
            if(this.pendingItem != null) {
                hasPendingInfo = true;
            }

            this.trackTitle = state.getString("TrackInfoTitle");
            this.trackAlbum = state.getString("TrackInfoAlbum");
            this.trackArtist = state.getString("TrackInfoArtist");
            this.trackYear = state.getString("TrackInfoYear");
            this.trackShoutcast = state.getString("TrackInfoShoutcast");
            this.trackDescription = state.getString("TrackInfoDescription");
            this.trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            this.statusText = state.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshing = state.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = state.getBoolean("NeedRefreshAction");
            this.expandable = state.getBoolean("PlaylistIsExpandable");
        }

        // True only for a fresh start, which lets updateList decide once whether to start
        // playback.
        this.firstLoad = state == null;
        if(!Audio58691_PlaylistManager.isLoadingOrExpanding(this)) {
            this.expandable = Playlist.isExpandable(this, R.array.Audio58691_track_types, R.array.Audio58691_track_files);
            if(this.expandable) {
                this.needRefreshAction = true;
                // A saved playlist up to one day old is accepted unless track info is being restored.
                long maxAgeInMillis = 0L;
                if(!showingTrackInfo && !hasPendingInfo) {
                    long days = 1L;
                    // 1 × 24 × 60 × 60 × 1000 = 86400000 ms, the same limit onRestart passes;
                    // while track info is being restored the limit stays 0.
                    maxAgeInMillis = days * (long)24 * (long)60 * (long)60 * (long)1000;
                }

                this.requestPlaylistLoad(maxAgeInMillis);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // A list that needs no expansion is built at once from the resource arrays with
                // the stored modes and shown.
                this.playlist = builder.setId("Audio58691/playlist_448562_257169_58691").setTracks(this, R.array.Audio58691_track_files, R.array.Audio58691_track_titles, R.array.Audio58691_track_descriptions, R.array.Audio58691_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.updateList(list);
            }
        }
        else {
            // On a fresh start expandable is worked out again; after recreation the saved value is
            // kept.
            if(state == null) {
                this.expandable = Playlist.isExpandable(this, R.array.Audio58691_track_types, R.array.Audio58691_track_files);
                this.needRefreshAction = this.expandable;
            }

            if(Audio58691_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The volume keys adjust media volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            this.rotation = display.getRotation();
        }

    }

    /**
     * Builds a track's context menu. Each entry stores the raw list position as item id and its
     * action as group id, which onContextItemSelected reads back. A known track gets its title as
     * header and a track info entry, the ringtone entry also needs telephony, and a cacheable,
     * non-live track offers delete when cached or download otherwise. An index outside the
     * playlist leaves the menu empty.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // listOffset turns the list position into a playlist index.
        int position = info.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.showRingtone && this.hasPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.showNotification) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.showAlarm) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.showShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if(item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                if(this.isCached(item.getUri())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached);
                }
                else {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }

    }

    /**
     * Dialog 0 is the about box, 2 shows track info in trackInfoView, and 3 is an indeterminate
     * progress shown during a lookup and cancelled through LookupCancelListener. Their contents
     * are set in onPrepareDialog, which runs on every show, while this runs once per id.
     */
    protected Dialog onCreateDialog(int id) {
        Object dialog = null;
        switch(id) {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(this.getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new LookupCancelListener( this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return (Dialog)dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider gets an intent built
     * now, from the state at menu creation. The refresh item is kept only when needRefreshAction
     * is set, and a spinner asked for earlier through refreshing is shown on it at once.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.showShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = this.createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if(this.refreshing) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup and drops the service, the pending item and the background
     * drawables.
     */
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        @SuppressWarnings("unused")
		AudioService service = this.audioService;
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable( null);
            this.backgroundImage.setBackgroundDrawable( null);
            this.backgroundImage = null;
        }

    }

    /**
     * listOffset turns the row into a playlist index; negative values are skipped.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + this.listOffset;
        if(trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

	/**
	 * Handles menu choices, then passes anything not marked handled to
	 * ActivityUtils.handleOptionsItem and the superclass. The shuffle choices leave result false,
	 * so after setting the order they also go down that chain. Repeat choices act only with a
	 * playlist; refresh saves the scroll position before rebuilding the list.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                // This choice shows the no_current_track message and does nothing else.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                result = true;
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                result = true;
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                result = true;
        }

        if(!result) {
            result = ActivityUtils.handleOptionsItem(this, item);
            if(!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so updateList can restore it.
        this.saveListPosition();
        this.configChanging = false;
    }

    /**
     * Fills a managed dialog each time it is shown. For dialog 2 with track info showing, the
     * title is always set, with a placeholder when empty, and the artist, album, year, shoutcast
     * and description rows show heading, line and value only when their text is non-empty and are
     * hidden otherwise. For dialog 3 a lookup for the pending item starts: stream info for live
     * streams, file metadata for assets and a URL load for anything else.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView itemTitle = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(itemTitle != null) {
                    if(this.trackTitle != null && this.trackTitle.length() > 0) {
                        itemTitle.setText(this.trackTitle);
                    }
                    else {
                        itemTitle.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View textView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView value = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackArtist != null && this.trackArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    if(value != null) {
                        value.setText(this.trackArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    if(value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                textView = this.trackInfoView.findViewById(R.id.album_line);
                value = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    if(value != null) {
                        value.setText(this.trackAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    if(value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                textView = this.trackInfoView.findViewById(R.id.year_line);
                value = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackYear != null && this.trackYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    if(value != null) {
                        value.setText(this.trackYear);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    if(value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                textView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    if(value != null) {
                        value.setText(this.trackShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    if(value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                textView = this.trackInfoView.findViewById(R.id.description_line);
                value = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackDescription != null && this.trackDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    if(value != null) {
                        value.setText(this.trackDescription);
                        value.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the dialog has laid out
                        // the text.
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new ScrollToPosition(this, scrollView));
                        }
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    if(value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(id == 3) {
            AudioItem item = this.pendingItem;
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    this.pendingItem = item;
                    StreamInfoCallback2 streamCallback = new StreamInfoCallback2( this, item);
                    RemoteInfoTask streamTask = new RemoteInfoTask(streamCallback);
                    this.loadTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                }
                else {
                    this.pendingItem = item;
                    TrackInfoCallback4 fileCallback = new TrackInfoCallback4(this, item);
                    if(item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(fileCallback);
                        this.loadTask = metadataTask;

                        try {
                            // Asset paths sit under the playlist folder when one is set; folder
                            // "f" and uri "a.mp3" open "f/a.mp3".
                            String path = item.getUri();
                            String subfolder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if(subfolder != null && !"".equals(subfolder)) {
                                path = subfolder + "/" + path;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(path);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and TrackInfoFallback is posted instead.
                            e.printStackTrace();
                            this.loadTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                                this.handler.post(new TrackInfoFallback( this, item));
                            }
                        }
                    }
                    else {
                        UrlLoadTask loadTask = new UrlLoadTask(fileCallback);
                        this.loadTask = loadTask;
                        loadTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if(this.handler != null) {
                // Without a pending item there is nothing to look up, so an error toast is posted.
                this.handler.post(new ErrorToast(this));
            }
        }

    }

	/**
	 * Checks the submenu items that match the stored order and repeat mode; any order other than
	 * SEQUENTIAL checks the shuffle-on item.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if(modeItem != null) {
            SubMenu modeMenu = modeItem.getSubMenu();
            if(modeMenu != null) {
                PlayOrder playOrder = this.getPlayOrder();
                boolean shuffle = true;
                if(playOrder == PlayOrder.SEQUENTIAL) {
                    shuffle = false;
                }

                MenuItem shuffleItem = modeMenu.findItem(!shuffle?R.id.shuffle_mode_off: R.id.shuffle_mode_on);
                if(shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if(modeItem != null) {
            SubMenu modeMenu = modeItem.getSubMenu();
            if(modeMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int id;
                switch(repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                }

                MenuItem repeatItem = modeMenu.findItem(id);
                if(repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: an EXPANDED status expands again and SAVED reloads with a
     * limit of 86400000 ms, one day; other statuses do nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if(this.expandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio58691_PlaylistManager.readStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if(playlistStatus == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }

    }

    /**
     * Only keeps the list state; onResume applies it and then clears it.
     */
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and everything onCreate reads back: the pending lookup item, the
     * info dialog flag and texts, the spinner, refresh and expandability flags, and the title. The
     * dialog's scroll offset is stored only while the info dialog is showing; otherwise no offset
     * is saved and onCreate reads 0.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshing);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.expandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Connects the screen to its services. AudioService is bound with the START action unless
     * bound or already binding, each of the three receivers is registered if it is not already,
     * the seek bar is refreshed, and a CacheStatusTask starts with this activity as its target.
     * onStop undoes each step and nulls the references, so each onStart after an onStop registers
     * them again.
     */
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(this.getSupportActionBar(), this.sourceId);

        this.playerType = PodcastPreferences.getPlayerType(this);
        if(!this.serviceBound && !this.bindingPending) {
            this.bindingPending = true;
            Intent startIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            this.bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio58691$AudioServiceReceiver( this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if(this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio58691$SetRingtoneReceiver( this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58691.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio58691$PlaylistManagerReceiver( this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        this.updateSeekBar();
        this.cacheStatusTask = new CacheStatusTask();
        this.cacheStatusTask.activity = this;
        this.cacheStatusTask.execute();
    }

    /**
     * Undoes onStart: unbinds the cache service if marked available, saves an expandable playlist
     * unless the manager is saving or expanding, cancels the cache status task, unbinds the player
     * service with the same connection object, unregisters the three receivers and hides the
     * spinner. The references are set to null so the next onStart binds and registers afresh.
     */
    protected void onStop() {
        super.onStop();
        if (audioServiceAvailable) {
            unbindService(cacheConnection);
            audioServiceAvailable = false;
        }
        if(this.expandable && !Audio58691_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheStatusTask != null) {
            this.cacheStatusTask.cancel(true);
            this.cacheStatusTask = null;
        }
        if(this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindingPending = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Clearing titleView and seekBar forces a fresh lookup, and a fresh title read, in the
        // next updateSeekBar.
        this.titleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
    }
}
