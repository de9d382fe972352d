/*
 * Shows the tracks of one playlist with play, pause, previous, next, shuffle and repeat controls,
 * and sends playback work to a bound AudioService. The playlist is built straight from resource
 * arrays, or, when those arrays make it expandable, it comes from Audio58690_PlaylistManager: the
 * manager's PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts replace the playlist field and pass
 * it to the service through syncServicePlaylist. onStart binds the service and registers three
 * broadcast receivers, and onStop saves, unbinds and unregisters them, so the receivers update
 * views only between those two calls. Shuffle and repeat modes are kept in shared preferences and
 * applied to both the activity's playlist and the service's playlist. Track details are fetched
 * when the load dialog is prepared and shown in a second dialog whose fields survive recreation
 * through the saved-instance bundle.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio58690 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Preference file that holds only PLAYLIST_MODE and REPEAT_MODE. List scroll position and
     * track state are written separately through getPreferences(MODE_PRIVATE), which is a
     * different file, so the two stores must not be mixed up when reading.
     */
    private static final String PREFS_FILENAME = "com.talnelor.chalisa.sangrah.hindi.app.AudioActivity";
    /**
     * File name sent with every LOAD, EXPAND and SAVE intent, so the manager reads and writes one
     * file per activity.
     */
    private static final String PLAYLIST_FILENAME = "Audio58690_playlist.json";
    /**
     * Extra in the play intent that tells the service which playlist index to start. onClick and
     * playTrack fill it; onStart sends only PLAYER_TYPE_EXTRA.
     */
    private static final String TRACK_INDEX_EXTRA = "com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX";
    private static final String PLAYER_TYPE_EXTRA = "com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE";

    /**
     * Ids for showDialog and onCreateDialog. The load dialog is an indeterminate spinner shown
     * while details are fetched in onPrepareDialog. The display dialog then shows the fetched
     * fields.
     */
    private static final int COMMON_DIALOG = 0;
    private static final int TRACK_INFO_DISPLAY_DIALOG = 2;
    private static final int TRACK_INFO_LOAD_DIALOG = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group id, and the item id
     * carries the list position. onCreateContextMenu here adds only the track-info, ringtone,
     * notification, alarm, share, background-download and delete-cached groups.
     */
    private static final int SET_AS_RINGTONE_CONTEXT_ID = 1;
    private static final int SET_AS_NOTIFICATION_SOUND_CONTEXT_ID = 2;
    private static final int SET_AS_ALARM_SOUND_CONTEXT_ID = 3;
    private static final int SHARE_CONTEXT_ID = 4;
    private static final int SHOW_TRACK_INFO_CONTEXT_ID = 6;
    private static final int DOWNLOAD_TRACK_CONTEXT_ID = 11;
    private static final int DOWNLOAD_TRACK_IN_BACKGROUND_CONTEXT_ID = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_ID = 13;
    private static final int PLAY_TRACK_CONTEXT_ID = 14;
    private static final int PLAY_TRACK_IN_PLAYLIST_CONTEXT_ID = 15;
    private static final int PAUSE_TRACK_IN_PLAYLIST_CONTEXT_ID = 16;
    private static final int STOP_TRACK_IN_PLAYLIST_CONTEXT_ID = 17;
    private static final int RESET_TRACK_IN_PLAYLIST_CONTEXT_ID = 18;
    private static final int DELETE_CACHED_TRACK_CONTEXT_ID = 19;

    private static boolean verbose = true;

    /**
     * Passed to ActivityUtils to pick the action bar state and the fallback title used in share
     * text; this class never assigns it, so it stays -1.
     */
    int playerType = -1;
    /**
     * Added to list positions to get playlist indexes. This class never assigns it, so it is 0 and
     * a list position equals a playlist index.
     */
    private int positionOffset;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * The activity's playlist. It stays null until it is built in onCreate or a manager broadcast
     * delivers it, so every user checks for null first.
     */
    Playlist playlist;
    TrackInfo trackInfo;

    /**
     * True when the resource arrays describe an expandable playlist. It decides whether onCreate
     * loads through the manager, whether onStop saves the file and whether onRestart reloads. It
     * is kept across recreation in the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and set false again in onPause.
     */
    private boolean retainingConfig;

    private TextView trackTitleView;
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;

    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * One Toast reused by showToast, so a new status message replaces the text of the toast
     * already on screen instead of queuing another one.
     */
    private Toast statusToast = null;

    /**
     * Last text given to setTrackTitle. It is stored even when the view is missing, is saved in
     * the bundle, and is compared with the no_track string when the player stops.
     */
    String statusText;

    /**
     * connected is cleared in onStop together with bindRequested. bindRequested is set before each
     * bindService call, so onStart does not start a second bind while one is pending.
     */
    boolean connected = false;
    private boolean bindRequested = false;
    /**
     * True only when onCreate had no saved state. updateListAdapter uses it once to decide whether
     * to start track 0, then clears it.
     */
    boolean initialSync;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Connection for AudioService; unbound in onStop when connected is true.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    AudioService audioService;
    /**
     * Connection for the cache service; unbound in onStop when bound is true.
     */
    ServiceConnection playlistServiceConnection = new CacheServiceConnection4(this);
    boolean bound;

    AudioCacheService audioCacheService;
    /**
     * A new task is started on every onStart and cancelled in onStop, so at most one runs while
     * the activity is visible.
     */
    private CacheSyncTask2 refreshTask;

    /**
     * showRefreshProgress needs this menu item. When progress is requested before the options menu
     * exists, refreshInProgress remembers the request until onCreateOptionsMenu can show the
     * spinner.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and kept
     * across recreation.
     */
    private boolean needsRefreshAction;

    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

    /**
     * State of the track-info feature. trackInfoItem is the track being looked up, and
     * trackInfoLoader is its running task. The title, album, artist, year, shoutcast and
     * description strings hold the result that the display dialog shows; they are saved with the
     * scroll offset so rotation does not lose them.
     */
    boolean trackInfoPending = false;
    ListLoadTask trackInfoLoader;
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Posts the fallback and error runnables from onPrepareDialog after the current dialog
     * preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Drives the blinking of the current time; stopProgressTimer and restartProgressTimer switch
     * it on and off.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkIndicatorRunnable(this));

    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdateRunnable = new ProgressUpdateRunnable2(this);

    /**
     * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState;

    /**
     * Each flag gates both adding its context menu entry and acting on it in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share action instead of attaching an intent to
     * it.
     */
    private boolean shareEnabled = true;

    /**
     * Checks in order that external storage is mounted, a playlist is loaded, the index is valid,
     * the track is not a live stream and, for the ringtone type only, the device has a phone. Each
     * failed check shows a long toast. Only when all pass does it start SetRingtoneService, whose
     * result broadcasts reach SetRingtoneReceiver. The ringtone type must be one of the three
     * RingtoneManager types, or getRingtypeLabel throws on the failure paths.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {

        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Without a phone radio a ringtone cannot be used, so only this type is
                        // refused; notification and alarm sounds still proceed.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the track, the playlist's asset folder and the
                        // sound type; it does the copying and registration itself.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast t = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                Toast t = Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            Toast t = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Asks the manager to read the playlist file, passing the max age along with it. The answer
     * comes back as PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED, which makes
     * the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.action.LOAD",
                null, this, Audio58690_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Returns true only when the cache service is connected, the uri is non-empty and a file
     * already exists at the service's path for it. While the service is not yet connected it
     * returns false, so the context menu offers a download instead of a delete.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The first call creates the adapter; later calls give the existing adapter the current
     * playlist. It then restores the scroll position saved by savePlaylistState. On the first sync
     * after a fresh create, it starts track 0 when the service has an auto-play pending or is
     * active on a different playlist.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio58690);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
                if (a != null) {
                    a.setPlaylist(playlist);
                }
            }
            // Uses the activity-private preferences. savePlaylistState writes listIndex and
            // listTop there, for example 7 and -20, which scroll row 7 to 20 pixels above the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs only once, and only if the service is already connected when the list arrives.
            // Otherwise initialSync stays true until a later call finds the service.
            if (initialSync && playlist != null && audioService != null) {
                boolean twinned = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoPlayPending() ||
                        (audioService.isActive() && !twinned)) {
                    playTrack(0);
                }
                initialSync = false;
            }
        }
    }

    /**
     * Applies the order to the activity list, then to the service list, then updates the
     * indicator, stores the mode and shows the message. A SHUFFLE request reshuffles each list.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        Playlist serviceList = null;
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // When the service holds the very same list object, it was just shuffled above, so
                // it is not shuffled a second time.
                boolean oneList = playlist != null ? serviceList.isIdentical(playlist) : false;
                if (!oneList) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // getPlaylistMode reads this value back, so the stored name must stay a PlayOrder constant
        // name.
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode other than SHUFFLE, including future constants, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView si = (ImageView) findViewById(R.id.indicator_shuffle);
        if (si != null) {
            switch (mode) {
                case SEQUENTIAL:
                    si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Each RepeatMode gets its own icon; anything unexpected falls back to the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView ri = (ImageView) findViewById(R.id.indicator_repeat);
        if (ri != null) {
            switch (mode) {
                case OFF:
                    ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the service first, then the activity list, then the indicator and preference, so the
     * next getRepeatMode call returns this mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored, which lets callers pass null to change a mode silently.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button shows only when the player is playing and the service holds this playlist;
     * otherwise the play button shows. Both buttons are looked up lazily because onCreate may run
     * before the controls are inflated.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the chosen index current, gives this playlist to the service with auto-play off, and
     * sends the play action carrying the index. If the service is not yet connected, the same
     * intent is used to bind. Otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int whichTrack) {
        if (playlist != null) {
            playlist.setCurrentIndex(whichTrack);
        }
        AudioItem clip = (AudioItem) getListAdapter().getItem(whichTrack);
        if (clip != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra(TRACK_INDEX_EXTRA, whichTrack);
            startService(intent);

            // updateSeekBar fetches the now-playing title only while this reference is null, so
            // clearing it makes the next refresh show the new track's title.
            trackTitleView = null;
            if (!connected) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Carries the service's current track over to the given playlist before handing it to the service.
    private void syncServicePlaylist(Playlist activityList) {
        // If the service already holds this exact object, only the player state is copied. If it
        // holds a different list of the same playlist, the playing track is located in the new
        // list. If it holds an unrelated playlist, the method returns and the service keeps that
        // playlist.
        if (audioService != null) {
            if (activityList != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null) {
                    boolean serviceIsActivity = serviceList.isIdentical(playlist);
                    if (!serviceIsActivity) {
                        // Example: the service list's index 3 no longer matches the playing item.
                        // The item is then searched in the activity list, first by object and then
                        // by uri; if it is found at 5, index 5 becomes current. A match at index 3
                        // is reused as-is, which assumes both lists keep the same order.
                        boolean serviceIsTwin = serviceList.isSamePlaylist(activityList);
                        if (serviceIsTwin) {
                            int index = serviceList.getCurrentIndex();
                            if (index == -1 || !AudioItem.isSame(serviceList.getItem(index),
                                    audioService.getCurrentItem())) {
                                AudioItem currentTrack = audioService.getCurrentItem();
                                if (currentTrack != null) {
                                    index = activityList.indexOf(currentTrack);
                                    if (index == -1) {
                                        String url = currentTrack.getUri();
                                        index = activityList.indexOfUri(url);
                                    }
                                } else {
                                    index = -1;
                                }
                            }
                            if (activityList.isValidIndex(index)) {
                                activityList.setCurrentIndex(index);
                            }
                        } else {
                            return;
                        }
                    }
                    // Copying the state lets the list rows draw the current track as playing or
                    // paused.
                    activityList.setPlayerState(audioService.getState());
                }
                // Also reached when the service has no playlist yet; the list is then handed over
                // without any state copy.
                audioService.setPlaylist(activityList);
                audioService.refresh();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager sound types have labels; any other value throws
     * IllegalArgumentException, so callers must pass one of those constants.
     */
    private String getRingtypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text survives even while the title view
     * is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }

    }

    /**
     * Builds an empty playlist with the same id and the stored modes, and publishes it through the
     * manager's static setter. It then sends EXPAND with the four resource array ids and asks for
     * a save afterwards. PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING later hides the
     * progress shown here. If building fails, the current list is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio58690_PlaylistManager.class);

        // The id matches the one used in onCreate for the non-expandable build, so both paths
        // describe the same playlist id.
        Playlist expandedPlaylist = new PlaylistBuilder(this)
                .setId("Audio58690/playlist_448562_257169_58690")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Audio58690_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio58690_track_files);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio58690_track_titles);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio58690_track_descriptions);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio58690_track_types);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast t = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            t.show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The stored name wins, defaulting to OFF when absent. The playlist, service and OFF fallbacks
     * are used only when getSharedPreferences returns null. A stored name that is not a RepeatMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode: the stored name, defaulting to SEQUENTIAL, and a non-constant
     * name throws from valueOf.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, plus the player state and current track
     * when a playlist exists. Example: row 7 first with its top 20 pixels above the list gives 7
     * and -20. An empty list gives 0 for the offset because getChildAt(0) is null.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Only checks that the service holds the same playlist as this activity; the player state is
     * not looked at, so it is true while paused or stopped too.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // progressUpdater blinks the current time while playback is paused; otherwise the blinking
    // ends and the time stays shown.
    private void restartProgressTimer() {
        // Nothing happens before the current-time view has been looked up, because visibility
        // cannot be restored on a missing view.
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to true when no TelephonyManager is available. A phone type of NONE, as on devices
     * without a phone radio, makes it false and hides the ringtone option.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text while it is prepared, skipping the no_track
     * placeholder and appending the track uri when the track shows it. Otherwise it describes the
     * playlist's current track. An empty result falls back to a listening_to message with the
     * activity title.
     */
    private Intent createShareIntent() {
        String text = "";
        Intent intent;
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += track.getUri();
            }
        } else if (playlist != null) {
            int itemIndex = playlist.getCurrentIndex();
            if (itemIndex != -1) {
                AudioItem track = playlist.getCurrentItem();
                text = buildListeningText(track);
            }
        }
        // Example: the service is prepared but only reports the placeholder, and its track hides
        // its uri; the text stays empty, so the activity title is used.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActivityUtils.getTitle(this, playerType));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * With a title, the non-empty album, artist and year follow in parentheses, separated by
     * commas and in that order. Example: title T, album A, no artist, year Y gives "T (A, Y)", and
     * the uri is appended after a space if the track shows it. Without a title only the uri is
     * used. The result is always wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem track) {
        String text = "";

        if (track != null) {
            String trackTitle = track.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                text = trackTitle;
                String trackAlbum = track.getAlbum();
                String trackArtist = track.getArtist();
                String trackYear = track.getYear();
                boolean isAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean isArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean isYear = (trackYear != null && trackYear.length() > 0);
                if (isAlbum || isArtist || isYear) {
                    text += " (";
                    if (isAlbum) {
                        text += trackAlbum;
                        if (isArtist) {
                            text += ", " + trackArtist;
                        }
                        if (isYear) {
                            text += ", " + trackYear;
                        }
                    } else if (isArtist) {
                        text += trackArtist;
                        if (isYear) {
                            text += ", " + trackYear;
                        }
                    } else if (isYear) {
                        text += trackYear;
                    }
                    text += ")";
                }
                if (track.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += track.getUri();
                }
            } else {
                String url = track.getUri();
                if (url != null && url.length() > 0) {
                    text = track.getUri();
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * If the refresh item exists, the spinner is shown now and the pending flag cleared. Otherwise
     * the flag is set so onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Puts the bar and current time back to zero after a stop; the total time is left as it was.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Also clears the pending flag, so a later onCreateOptionsMenu does not show a spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The seek bar is looked up every time because onStop drops the reference. It is disabled
     * unless the service holds this playlist. When prepared, the bar's maximum is the duration,
     * and the progress and labels come from the current position, with -1 showing 0:00. While
     * playing, seekUpdateRunnable is scheduled one second later.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);

                    // The title is fetched only when the reference is null; playTrack and onStop
                    // clear it so the title is reloaded after a track change or restart.
                    if (trackTitleView == null) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }

                    int currentSeekPosition = audioService.getPosition();
                    if (currentSeekPosition != -1) {
                        seekBar.setProgress(currentSeekPosition);
                        setCurrentTimeText(TimeFormatter.format(currentSeekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdateRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each refresh; it works on this activity's fields.
                seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The manager reads the list from its static slot, so the playlist must be published before
     * the SAVE intent is started.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.action.SAVE",
                null, this, Audio58690_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio58690_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Calls progressUpdater.start(), which starts the paused blinking; the Paused state handler
     * and the reload handler use it.
     */
    void stopProgressTimer() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from either playlist.
     */
    void refreshIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives this playlist to the service and plays its current index, or 0 when there is no
     * list. Prev and next move the service when it holds this playlist; otherwise they move only
     * the activity list's cursor and redraw it. The shuffle box toggles the mode, and the repeat
     * box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // getCurrentIndex may return -1, as syncServicePlaylist checks; that value is
                    // sent on unchanged.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra(TRACK_INDEX_EXTRA, trackIndex);
                    intent.putExtra(PLAYER_TYPE_EXTRA, 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter pa = (BaseAdapter) getListAdapter();
                    if (pa != null) {
                        pa.notifyDataSetChanged();
                    }
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);

                    BaseAdapter pa = (BaseAdapter) getListAdapter();
                    if (pa != null) {
                        pa.notifyDataSetChanged();
                    }
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position set in onCreateContextMenu, and the group id selects the
     * action. Example: Share on row 4 arrives as group 4, item 4, giving track 4. Every known
     * group reports handled even when its allowed flag blocks the action, so only unknown groups
     * reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += positionOffset;
            switch (item.getGroupId()) {
                case SET_AS_RINGTONE_CONTEXT_ID:
                    if (ringtoneAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case SET_AS_NOTIFICATION_SOUND_CONTEXT_ID:
                    if (notificationAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case SET_AS_ALARM_SOUND_CONTEXT_ID:
                    if (alarmAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case SHARE_CONTEXT_ID: {
                    Intent intent = null;
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(trackIndex);
                            if (track != null) {
                                String text = buildListeningText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActivityUtils.getTitle(this, playerType));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast t = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                t.show();
                            }
                        } else {
                            Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            t.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                case PLAY_TRACK_CONTEXT_ID:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                // When the cache service is connected it is called directly; otherwise it is
                // started with a DOWNLOAD intent. The last download argument and the AUTOPLAY
                // extra are true here and false for the background variant below.
                case DOWNLOAD_TRACK_CONTEXT_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            String url = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.download(url, false, true);
                            } else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", url);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case DOWNLOAD_TRACK_IN_BACKGROUND_CONTEXT_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            String url = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.download(url, false, false);
                            } else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", url);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the connected cache service; when it is not connected the
                // request is dropped.
                case CANCEL_DOWNLOAD_CONTEXT_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Only records the track and opens the load dialog; onPrepareDialog starts the
                // actual lookup.
                case SHOW_TRACK_INFO_CONTEXT_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            trackInfoItem = track;
                            showDialog(TRACK_INFO_LOAD_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case DELETE_CACHED_TRACK_CONTEXT_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String url = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(url);
                            } else {
                                Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", url);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case PLAY_TRACK_IN_PLAYLIST_CONTEXT_ID:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                case PAUSE_TRACK_IN_PLAYLIST_CONTEXT_ID:
                    if (audioService != null && playlist != null) {
                        boolean twinned = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (twinned && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case STOP_TRACK_IN_PLAYLIST_CONTEXT_ID:
                    if (audioService != null && playlist != null) {
                        boolean twinned = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (twinned && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                // If the row is the service's current track, playback seeks to 0 and the cached
                // progress for that uri is reset. For other rows only the cached progress is
                // reset, which needs the cache service. The list is redrawn only when something
                // was reset.
                case RESET_TRACK_IN_PLAYLIST_CONTEXT_ID:
                    if (audioService != null && playlist != null) {
                        boolean twinned = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean refreshList = false;
                        if (twinned && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            refreshList = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                refreshList = true;
                            }
                        }
                        if (refreshList) {
                            BaseAdapter pa = (BaseAdapter) getListAdapter();
                            if (pa != null) {
                                pa.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        return handled ? true : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls, wires the buttons, restores track-info and refresh state, and then
        // obtains the playlist, either directly from the resource arrays or through the manager.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated from a stub. If inflation yields no view, the stub is hidden.
        // A parse failure on the title colour leaves the layout's default colour.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
        }

        // Each control is wired only when the layout contains it, so layouts without a button
        // still work.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton b = (ImageButton) findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton) findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityUtils.setHomeAsUp(bar, true,
                    homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(bar, R.string.Audio58690_activity_title);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(), R.drawable.audio58690_background_image);
        }
        v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(2134061875);
        }

        // trackInfoRequested is true when a lookup was running or the display dialog was open; it
        // affects the load delay below.
        boolean trackInfoRequested = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoRequested = trackInfoItem != null ? true : showingTrackInfo;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh start allows updateListAdapter one auto-play check; a recreated activity does
        // not.
        initialSync = savedInstanceState == null;

        // When the manager is idle, an expandable list is loaded through it, and a plain list is
        // built here and shown immediately.
        if (!Audio58690_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio58690_track_types,
                    R.array.Audio58690_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;

                // Max age is 0 when track info is pending, otherwise 24 × 3600 × 1000 = 86,400,000
                // ms.
                long delay = (!showingTrackInfo && !trackInfoRequested) ?
                        (24 * 3600 * 1000) : 0;

                loadPlaylist(delay);

            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio58690/playlist_448562_257169_58690")
                        .setTracks(this,
                                R.array.Audio58690_track_files,
                                R.array.Audio58690_track_titles,
                                R.array.Audio58690_track_descriptions,
                                R.array.Audio58690_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(lv);
            }

        } else {
            // The manager is busy, so its result will come through the receiver registered in
            // onStart. Only the flags are set here, and a spinner is shown if the manager is
            // expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio58690_track_types,
                        R.array.Audio58690_track_files);
                needsRefreshAction = playlistExpandable;
            }

            if (Audio58690_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid index. Each entry's item id is the raw list position, to
     * which onContextItemSelected adds the offset. The ringtone entry also needs a phone radio. A
     * cacheable, non-live track is offered either a background download or, if already cached, a
     * delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(SHOW_TRACK_INFO_CONTEXT_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(SET_AS_RINGTONE_CONTEXT_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(SET_AS_NOTIFICATION_SOUND_CONTEXT_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(SET_AS_ALARM_SOUND_CONTEXT_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_CONTEXT_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                if (isCached(item.getUri())) {
                    menu.add(DELETE_CACHED_TRACK_CONTEXT_ID, info.position, 0, R.string.audio_context_menu_delete_cached);
                } else {
                    menu.add(DOWNLOAD_TRACK_IN_BACKGROUND_CONTEXT_ID, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    /**
     * The display dialog's view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its fields. Cancelling the load dialog runs
     * RemoteCancelTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        ProgressDialog progressDialog;

        switch (id) {

            case COMMON_DIALOG:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case TRACK_INFO_LOAD_DIALOG:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RemoteCancelTaskListener(this));
                break;

            case TRACK_INFO_DISPLAY_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new RemoteOkResetListener(this));
                builder.setOnCancelListener(new RemoteDismissResetListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created. The refresh item is kept
     * only when needsRefreshAction is set, and its spinner is shown if a refresh began before the
     * menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            boolean isPlaylistLoading = refreshInProgress;
            if (isPlaylistLoading) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info task with interruption, drops the service reference, and clears the
     * background image's drawables along with the reference to it.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap on a row plays that track; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position first, so the rebuilt adapter returns to it. The shuffle
     * entries leave handled false, so ActivityUtils and the superclass still see them. The repeat
     * entries act only when a playlist is loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        AudioService service;

        switch (item.getItemId()) {

            case R.id.stop:
                service = audioService;
                if (service != null) {
                    intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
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
                if (playlist != null) {
                    service = audioService;
                }
                Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                t.show();
                handled = true;
                break;
        }

        return handled || ActivityUtils.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and track state each time the activity leaves the foreground, before any
     * recreation.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        savePlaylistState();

        retainingConfig = false;
    }

    /**
     * For the display dialog, each section's heading, divider line and text show only when the
     * value is non-empty; the description also restores its scroll offset after layout. For the
     * load dialog, a lookup task is chosen by track kind: a live stream is queried by uri, an
     * asset is read through a file descriptor, and anything else is fetched by url.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DISPLAY_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                View hv;
                View lv;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        tv.setText(noTitle);
                    }
                }

                hv = trackInfoView.findViewById(R.id.artist_heading);
                lv = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                hv = trackInfoView.findViewById(R.id.album_heading);
                lv = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                hv = trackInfoView.findViewById(R.id.year_heading);
                lv = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                hv = trackInfoView.findViewById(R.id.shoutcast_heading);
                lv = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                hv = trackInfoView.findViewById(R.id.description_heading);
                lv = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has been laid out;
                            // scrolling earlier would have no content height to scroll within.
                            scrollView.post(new RemoteScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_LOAD_DIALOG) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteInfoTask infoTask = new RemoteInfoTask(
                            new StreamMetadataCallback2(this, item));
                    trackInfoLoader = infoTask;
                    infoTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoLoader = metadataTask;
                        AssetFileDescriptor afd = null;
                        try {
                            String assetPath = item.getUri();
                            // Without a playlist the asset folder is unknown, so this path goes
                            // into the same fallback as a failed open.
                            if (playlist == null) {
                                throw new IOException("Playlist not loaded");
                            }
                            String folderName = playlist.getFolder();
                            // Example: folder "audio" and uri "t1.mp3" open the asset
                            // "audio/t1.mp3"; an empty folder leaves the uri as is.
                            if (folderName != null && !"".equals(folderName)) {
                                assetPath = folderName + "/" + assetPath;
                            }
                            afd = getAssets().openFd(assetPath);
                            metadataTask.execute(afd);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // On failure the loader and item are cleared, so onSaveInstanceState
                            // does not save a lookup that will never finish, and a plain-info
                            // runnable is posted instead.
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new RemotePlainTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask urlTask = new UrlLoadTask(callback);
                        trackInfoLoader = urlTask;
                        urlTask.execute(item.getUri());
                    }
                }
            } else {
                // No track was recorded, so an error runnable is posted rather than starting any
                // task.
                if (handler != null) {
                    handler.post(new RemoteTrackErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu opens; any
     * unexpected repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                mi = sm.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                RepeatMode rm = getRepeatMode();
                int whichId;
                switch (rm) {
                    case OFF:
                        whichId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        whichId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        whichId = R.id.repeat_mode_all;
                        break;
                    default:
                        whichId = R.id.repeat_mode_off;
                        break;
                }
                mi = sm.findItem(whichId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, the manager's saved status decides the reload: EXPANDED expands
     * again, SAVED loads with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio58690_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long delay = 24 * 3600 * 1000;
                loadPlaylist(delay);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The track-info scroll offset is captured only while the display dialog is shown; otherwise
     * the earlier value stays in the field but is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once, registers the three receivers if onStop has cleared them, refreshes
     * the seek bar and starts a new cache sync task that holds this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActivityUtils.refreshActionBar(getSupportActionBar(), playerType);

        streamType = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if needed; the START action and PLAYER_TYPE_EXTRA
        // go with the bind intent.
        if (!connected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra(PLAYER_TYPE_EXTRA, 0);
            bindService(intent,
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter pif;
            pif = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            pif.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            pif.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            pif.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            pif.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            pif.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, pif);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter rif;
            rif = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            rif.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            rif.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, rif);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter plif;
            plif = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plif.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plif.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plif.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plif.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.ERROR");
            plif.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, plif);
            }
        }

        updateSeekBar();
        refreshTask = new CacheSyncTask2();
        refreshTask.audio = this;
        refreshTask.execute();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the sync task, unbinds both services, unregisters the receivers and drops cached
     * views, so the next start looks them up again and shows a fresh title.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio58690_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (connected) {
            unbindService(serviceConnection);
            connected = false;
            bindRequested = false;
        }
        if (bound) {
            unbindService(playlistServiceConnection);
            bound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Handles the manager's results. PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's
     * list, apply the stored modes, sync and redraw. Only the load path also saves the file and
     * refreshes the seek bar, and only the expand path hides the spinner. PLAYLIST_NOT_LOADED
     * falls back to expanding.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio58690 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean activityAndServiceListsAreTwins = false;
                if (activity.audioService != null) {
                    Playlist serviceList = activity.audioService.getPlaylist();
                    // Computed before the playlist field is replaced, because it compares the
                    // service list with the old list. A service with no list counts as twinned.
                    activityAndServiceListsAreTwins = serviceList == null ? true :
                            serviceList.isSamePlaylist(activity.playlist);
                }
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder mode = activity.getPlaylistMode();
                Playlist expandedPlaylist = Audio58690_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(mode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.refreshIndicators();
                    activity.savePlaylistFile();

                    if (activityAndServiceListsAreTwins) {
                        // Twinned can only be true when audioService was non-null above, so this
                        // call relies on that check.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.updateSeekBar();

                    // A paused service sends no state change here, so the paused blinking is
                    // started by hand after the reload.
                    if (activity.audioService != null && activity.isPlayingPlaylist()) {
                        PlayerState playerState = activity.audioService.getState();
                        if (playerState == PlayerState.Paused) {
                            activity.stopProgressTimer();
                        }
                    }
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                activity.expandPlaylist();
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean activityAndServiceListsAreTwins = false;
                if (activity.audioService != null) {
                    Playlist serviceList = activity.audioService.getPlaylist();
                    activityAndServiceListsAreTwins = serviceList == null ? true :
                            serviceList.isSamePlaylist(activity.playlist);
                }
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder mode = activity.getPlaylistMode();
                Playlist expandedPlaylist = Audio58690_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(mode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.refreshIndicators();

                    if (activityAndServiceListsAreTwins) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // Hidden even when the manager gave no list, so the spinner never stays on after
                // an expand finishes.
                activity.hideRefreshProgress();
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.Audio58690.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra(
                        "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that isn't a PlaylistStatus
                    // constant. Only ERROR_EXPANDING changes anything here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }

        public PlaylistManagerReceiver(Audio58690 activity) {
            super();
            this.activity = activity;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio58690 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringtone results need no handling here.
        }

        public SetRingtoneReceiver(Audio58690 activity) {
            super();
            this.activity = activity;
        }
    }

    /**
     * Updates the controls from player broadcasts, but only while the service holds this playlist.
     * The state name goes through PlayerState.valueOf, which throws for a missing or unknown name.
     * After any state change the adapter redraws so the rows show the new state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Audio58690 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!activity.isPlayingPlaylist()) {
                return;
            }
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                PlayerState playerState = PlayerState.valueOf(playerStateName);
                switch (playerState) {
                    // A new track is starting, so the title is taken from the service and the seek
                    // bar and time are put back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.restartProgressTimer();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // updateSeekBar also schedules the one-second position updates while playing.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.restartProgressTimer();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTimer();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        // The blinking ends after a stop as well, and the current time view stays
                        // shown, reading from the reset seek bar.
                        activity.restartProgressTimer();
                        boolean nta = activity.statusText != null &&
                                activity.statusText.equals(activity.getString(R.string.no_track));
                        if (activity.statusText != null && !nta) {
                            activity.setTrackTitle("");
                        }
                        break;
                }

                BaseAdapter pa = (BaseAdapter) activity.getListAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }

            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra is treated as 0.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no_track placeholder. Non-empty text that arrives while
                // stopped is blanked unless the title already shows the placeholder. Example:
                // stopped with title "Song A" and new text "Song B" gives an empty title.
                String s = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                if (s == null || s.length() == 0) {
                    s = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState as = activity.audioService.getState();
                    if (as == PlayerState.Stopped) {
                        boolean nta = activity.statusText != null &&
                                activity.statusText.equals(activity.getString(R.string.no_track));
                        if (activity.statusText != null && !nta) {
                            s = "";
                        }
                    }
                }
                activity.setTrackTitle(s);
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR".equals(action)) {
                // Service errors are shown in the title area; a missing message leaves the title
                // unchanged.
                String s = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                if (s != null) {
                    activity.setTrackTitle(s);
                }
            }
        }

        public AudioServiceReceiver(Audio58690 activity) {
            super();
            this.activity = activity;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here.
        }
    }
}
