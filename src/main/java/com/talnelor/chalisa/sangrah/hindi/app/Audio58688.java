/*
 * Shows one playlist of tracks from resource arrays as a list, driving playback through a bound
 * audio service and downloads through a bound cache service. onStart binds both services,
 * registers three receivers and refreshes the seek bar, and onStop saves the playlist when needed,
 * unbinds and unregisters. An expandable playlist is loaded or expanded asynchronously by the
 * playlist manager service and comes back by broadcast; otherwise onCreate builds it directly.
 * Play order and repeat mode persist in a shared preferences file and are reapplied to each new
 * playlist, while the list scroll position lives in the activity's own preferences.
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

/**
 * Serves as click listener for the transport buttons and for the shuffle and repeat indicator
 * boxes that onCreate wires up.
 */
public class Audio58688 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean debugEnabled = true;
    /**
     * A static resolver, shared by all instances, that onCreate consults when it configures the
     * action bar's home button.
     */
    private static HomeAsUpResolver iconFactory = new HomeAsUpResolver();
    private View trackInfoView;
    /**
     * Metadata shown by the track-info dialog; these strings and the scroll offset below survive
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
     * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no-track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Restored from ShowingTrackInfo; onPrepareDialog fills the track-info dialog, and
     * onSaveInstanceState captures its scroll, only when this is set.
     */
    boolean showingTrackInfo;
    /**
     * Starts at -1 and is passed to ActivityUtils both for the action bar and for the fallback
     * share title.
     */
    int fallbackIndex = -1;
    private CacheSyncTask activeTask;
    private Audio58688$PlaylistManagerReceiver playlistReceiver;
    private boolean playlistExpandable;
    /**
     * Item whose track info is being fetched; it is saved as GettingTrackInfo, read back in
     * onCreate, and cleared in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Async task fetching that metadata; onDestroy cancels it.
     */
    ListLoadTask pendingTask;
    /**
     * Set only on a fresh start; refreshListAdapter consumes it once, to start track 0 when the
     * service is waiting to auto-play or is active on another playlist.
     */
    boolean startupSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null while the menu is not built yet or has no refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed, so that onCreateOptionsMenu can
     * replay it; saved as StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
     * playlists, and it is saved as NeedRefreshAction.
     */
    private boolean needsRefresh;
    /**
     * Added to list row positions to turn them into playlist indices; it is private and never
     * assigned in this class, so it stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * The playlist this screen shows; it is replaced whenever the manager broadcasts a loaded or
     * expanded playlist.
     */
    Playlist playlist;
    AudioCacheStore pendingRequest;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Connected audio service; every use in this class is guarded by a null check or by
     * isPlaylistPlaying, and onDestroy clears it.
     */
    AudioService audioService;
    private Audio58688$AudioServiceReceiver audioReceiver;
    /**
     * Cache service state; while cacheService is null, the download and delete menu actions fall
     * back to starting the service with an intent.
     */
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio58688$SetRingtoneReceiver ringtoneReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound is cleared in onStop after unbinding; bindRequested keeps onStart and playTrack
     * from binding again while a bind is pending, and it is reset at the same time.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu entries and the share action; all of them start
     * enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean playRequested = false;
    /**
     * Posts track-info callbacks back to the main thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    /**
     * Started while the service is paused and stopped in every other player state.
     */
    ProgressTimer ticker = new ProgressTimer(new BlinkRunnable2(this));
    /**
     * Posted by updateSeekBar to run one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * When the action item exists, its view is swapped for the progress layout; otherwise the
     * request is kept in refreshSpinning for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else
            refreshSpinning = true;
    }

    /**
     * Also clears refreshSpinning, so that a pending request is not replayed later.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        refreshSpinning = false;
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays; the
     * result comes back to the playlist receiver as PLAYLIST_EXPANDED or as ERROR.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio58688_PlaylistManager.class);
        // Uses the same id as the playlist built in onCreate, but sets no tracks here; order and
        // repeat come from the stored preferences.
        Playlist newPlaylist = new com.talnelor.chalisa.sangrah.hindi.app.PlaylistBuilder(this).setId("Audio58688/playlist_448562_257169_58688").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if (newPlaylist != null)
        {
            // The new playlist is published through the manager's static slot before the intent is
            // started.
            Audio58688_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",R.array.Audio58688_track_files);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",R.array.Audio58688_track_titles);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Audio58688_track_descriptions);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Audio58688_track_types);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58688_playlist.json");
            // The manager saves to the same JSON file after expanding, which is why the
            // PLAYLIST_EXPANDED handler does not call savePlaylist.
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED, or an ERROR broadcast with
            // ERROR_EXPANDING status, hides it.
            this.showRefreshProgress();
        }
        else
        {
            // The builder returned nothing, so the list is redrawn with the current playlist
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshListAdapter(getListView());
        }
    }

    /**
     * Builds the listening text for one item. Example: title T, artist A, composer C and no year
     * give T (A, C), which is then wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String label = "";
        if (item != null)
        {
            label = item.getTitle();
            // With no title, the uri stands in, and neither metadata nor a uri suffix is added.
            if (label == null || label.length() <= 0)
            {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0)
                    label = item.getUri();
                else
                    label = "";
            }
            else
            {
                String artist = item.getArtist();
                String composer = item.getComposer();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasComposer = (composer != null && composer.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Present fields are joined with commas inside one pair of parentheses, so a lone
                // composer gives T (C).
                if (hasArtist || hasComposer || hasYear)
                {
                    label = label + " (";
                    if (hasArtist)
                    {
                        label = label + artist;
                        if (hasComposer)
                            label = label + ", " + composer;

                        if (hasYear)
                            label = label + ", " + year;

                    }
                    else
                    if (hasComposer)
                    {
                        label = label + composer;
                        if (hasYear)
                            label = label + ", " + year;

                    }
                    else
                    if (hasYear)
                        label = label + year;

                    label = label + ")";
                }
                // Items that show their uri get it appended after a space, even when no metadata
                // was added.
                if (item.showsUri())
                {
                    if (label.length() > 0)
                        label = label + " ";

                    label = label + item.getUri();
                }
            }
        }
        // A null item still yields the listening_to string, with an empty label.
        return getString(R.string.listening_to, new Object[] {
            label
        });
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and for type 1 isNonGsmPhone true. Only then is SetRingtoneService started with the
     * item, the playlist folder and the type; its result broadcast goes to the ringtone receiver.
     */
    private void setAsRingtone(int index, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null)
                {
                    if (item.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(type)
                        }), Toast.LENGTH_LONG).show();
                    else
                    if (!isNonGsmPhone() && type == 1)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        Intent intent = new Intent(this, com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts a LOAD of the saved JSON playlist, passing the argument as MAX_AGE_MILLISECS; success
     * arrives as PLAYLIST_LOADED, and failure as PLAYLIST_NOT_LOADED, which triggers
     * expandPlaylist.
     */
    private void loadPlaylist(long minAge)
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.action.LOAD", null, this, Audio58688_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58688_playlist.json");
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * scroll position that savePlaybackState stored; a null list view skips everything, including
     * the startup sync.
     */
    void refreshListAdapter(ListView lv)
    {
        if (lv != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58688));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Example: a stored listIndex of 7 and listTop of -20 put row 7 with its top 20
                // pixels above the top of the list.
                getListView().setSelectionFromTop(index, top);
            }
            // One-shot startup sync that stays pending until both the playlist and the service
            // exist.
            if (startupSync && playlist != null && audioService != null)
            {
                boolean serviceHasPlaylist;
                if (playlist.isSamePlaylist(audioService.getPlaylist()))
                    serviceHasPlaylist = true;
                else
                    serviceHasPlaylist = false;
                // Starts track 0 when the service is waiting to auto-play, or when it is active on
                // a different playlist.
                if (audioService.isAutoPlayPending() || (audioService.isActive() && !serviceHasPlaylist))
                    playTrack(0);
                startupSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (playOrder)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist, then to the service's playlist, then persists it as
     * PLAYLIST_MODE in the shared file; choosing SHUFFLE also reshuffles.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                // The service playlist is shuffled only when its order differs from the local one,
                // so a playlist that already reflects the shuffle just applied is not shuffled a
                // second time; with no local playlist, it is always shuffled.
                boolean requiresShuffle;
                if (playlist != null)
                    requiresShuffle = !servicePlaylist.hasSameOrder(playlist);
                else
                    requiresShuffle = true;
                if (requiresShuffle)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon and persists it as
     * REPEAT_MODE; unlike an order change, it reorders nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses one Toast, replacing its text, instead of creating a new toast for each message.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows the pause button only when showPause is true and the service holds this playlist, and
     * otherwise shows the play button. Example: showPause true while another screen's playlist is
     * playing still shows play.
     */
    void updatePlayControls(boolean showPause)
    {
        boolean currentPausedState = false;
        if (showPause && isPlaylistPlaying())
            currentPausedState = true;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (currentPausedState)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (currentPausedState)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a list adapter, since the item is read from it; the service then gets this
     * playlist, has auto-play turned off, and receives a play intent carrying TRACK_INDEX.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view lets updateSeekBar re-apply the service's now-playing
            // text.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                // Binds with the same intent if no binding exists yet; a service that is already
                // bound gets its seek bar refreshed at once.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * Only 1, 2 and 4 are valid, and any other value throws; setAsRingtone receives only those
     * values from the context menu.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType)
        {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * statusText is updated even when no title view is found.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The stored name defaults to OFF when nothing is stored, and it must match a RepeatMode
     * constant, because valueOf throws on any other string.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * The stored name defaults to SEQUENTIAL when nothing is stored, and it must match a PlayOrder
     * constant.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (playOrder == null)
        {
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its top offset for refreshListAdapter, plus the player
     * state and current index, in the activity's own preferences rather than in the shared mode
     * file.
     */
    private void savePlaybackState()
    {
        int selectedIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int y = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putInt("listIndex", selectedIndex);
                edit.putInt("listTop", y);
                if (playlist != null)
                {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True when the service holds this screen's playlist, whether its audio is playing, paused or
     * stopped.
     */
    final boolean isPlaylistPlaying()
    {
        boolean isPlaying;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            isPlaying = true;
        else
            isPlaying = false;
        return isPlaying;
    }

    /**
     * True when the telephony manager is missing or reports a phone type other than none; it gates
     * the ringtone menu entry and type-1 requests.
     */
    private boolean isNonGsmPhone()
    {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in order. A prepared service gives its now-playing text, unless that
     * is the no-track string, plus any uri the item shows. Otherwise the label of the playlist's
     * current item is used, and if the text is still empty, the listening_to string with the
     * ActivityUtils title.
     */
    private Intent createShareIntent()
    {
        Intent shareIntent;
        String subject;
        String title = "";
        if (audioService != null && audioService.isPrepared())
        {
            String status = audioService.getNowPlayingText();
            if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track)))
                title = getString(R.string.listening_to, new Object[] {
                    status
                });
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (item.showsUri())
                {
                    if (title.length() > 0)
                        title = title + " ";
                    title = title + item.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem currentItem = playlist.getCurrentItem();
            title = buildTrackLabel(currentItem);
        }
        subject = title;
        if (subject.length() == 0)
            subject = getString(R.string.listening_to, new Object[] {
                ActivityUtils.getTitle(this, fallbackIndex)
            });
        shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        return shareIntent;
    }

    /**
     * Looks the seek bar up again on every call, since onStop clears it; the bar stays disabled
     * unless the service holds this playlist.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlaylistPlaying())
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    // The bar's range is the track duration; a position or duration of -1 is shown
                    // as 0 and 0:00.
                    seekBar.setMax(audioService.getDuration());
                    // The title is set only when the cached title view is gone, as it is after
                    // playTrack or onStop.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTimeText(TimeFormatter.format(duration));
                    else
                        setTotalTimeText("0:00");
                    // progressUpdater is scheduled one second ahead only while audio is actually
                    // playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else
                    seekBar.setProgress(0);
                // A fresh listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayControls(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * Publishes the playlist through the manager's static slot before starting SAVE; the manager
     * answers with PLAYLIST_SAVED.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.action.SAVE", null, this, Audio58688_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58688_playlist.json");
        Audio58688_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Carries the service's current track and state over to a newly loaded playlist and hands it to the service.
    void syncServicePlaylist(Playlist loadedPlaylist)
    {
        if (audioService != null && loadedPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // If the service's playlist isIdentical to the activity's playlist, the index
                // mapping is skipped and only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist))
                {
                    // A different playlist held by the service is left in place, and the loaded
                    // one is not handed over.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
                        return;
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The stored index is trusted only if it still points at the service's current
                    // item; otherwise that item is searched with indexOf and then indexOfUri.
                    // Example: a current item at 3 in the old list and at 5 in the loaded one
                    // gives index 5.
                    if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null)
                        {
                            currentTrack = loadedPlaylist.indexOf(activeItem);
                            if (currentTrack == -1)
                                currentTrack = loadedPlaylist.indexOfUri(activeItem.getUri());
                        }
                        else
                            currentTrack = -1;
                    }
                    // The index is applied only if the loaded playlist accepts it as valid, so an
                    // item that was not found leaves the loaded index unchanged.
                    if (loadedPlaylist.isValidIndex(currentTrack))
                        loadedPlaylist.setCurrentIndex(currentTrack);
                }
                loadedPlaylist.setPlayerState(audioService.getState());
            }
            // When the service has no playlist yet, the loaded one is handed over without any
            // mapping.
            audioService.setPlaylist(loadedPlaylist);
            audioService.refresh();
        }
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri)
    {
        // False while the cache service is unbound or the uri is empty; otherwise the cache file
        // path is checked on disk.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The helper is notified before super finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play resends this playlist to the service with its current index, or 0 without a playlist.
     * Prev and next go to the service only when it holds this playlist; otherwise they move the
     * local index and redraw the rows.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.prev)
            {
                if (isPlaylistPlaying())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.next)
            {
                if (isPlaylistPlaying())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                PlayOrder playOrder = getPlaylistMode();
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
                if (playOrder == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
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
     * The menu item id carries the row position and the group id picks the action; adding
     * listOffset gives the playlist index, and an id of -1 goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1)
        {
            int adapterIndex = listOffset + menuItemIndex;
            int groupId = item.getGroupId();
            switch (groupId)
            {
                // Groups 16, 17 and 18 act on the player only when the chosen row is the service's
                // current track of this playlist.
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistPlaying;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex))
                            isPlaylistPlaying = true;
                        else
                            isPlaylistPlaying = false;
                        if (isPlaylistPlaying)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistPlaying;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex))
                            isPlaylistPlaying = true;
                        else
                            isPlaylistPlaying = false;
                        if (isPlaylistPlaying)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 14:
                    playTrack(adapterIndex);
                    break;
                case 15:
                    playTrack(adapterIndex);
                    break;
                // Group 3 is the alarm entry and maps to ringtone type 4.
                case 2:
                    if (notificationEnabled)
                        setAsRingtone(adapterIndex, 2);
                    break;
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(adapterIndex, 1);
                    break;
                case 3:
                    if (alarmEnabled)
                        setAsRingtone(adapterIndex, 4);
                    break;
                case 4:
                    if (shareEnabled)
                    {
                        // The share text uses the same label builder as the playlist branch of
                        // createShareIntent.
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem clickedItem = playlist.getItem(adapterIndex);
                            if (clickedItem != null)
                            {
                                String subject = buildTrackLabel(clickedItem);
                                if (subject.length() == 0)
                                    subject = getString(R.string.listening_to, new Object[] {
                                        ActivityUtils.getTitle(this, fallbackIndex)
                                    });
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                // Track info: the item is stored and progress dialog 3 is shown, and
                // onPrepareDialog then starts the fetch.
                case 6:
                    if (playlist != null)
                    {
                        AudioItem trackInfoItem = playlist.getItem(adapterIndex);
                        if (trackInfoItem != null)
                        {
                            trackInfoItem.getType().isLiveStream();
                            pendingItem = trackInfoItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Downloads go through the bound cache service, or through an intent that starts
                // it when it is unbound; group 11 passes true where group 12 passes false, both as
                // the last download argument and as AUTOPLAY.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem prepareItem = playlist.getItem(adapterIndex);
                        if (prepareItem != null && prepareItem.isCacheable() && !prepareItem.getType().isLiveStream())
                            if (cacheService != null)
                                cacheService.download(prepareItem.getUri(), false, true);
                            else
                            {
                                Intent prepareIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.talnelor.chalisa.sangrah.hindi.app.AudioCacheService.class);
                                prepareIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", prepareItem.getUri());
                                prepareIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                                startService(prepareIntent);
                            }
                    }
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem cacheItem = playlist.getItem(adapterIndex);
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream())
                            if (cacheService != null)
                                cacheService.download(cacheItem.getUri(), false, false);
                            else
                            {
                                Intent cacheIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.talnelor.chalisa.sangrah.hindi.app.AudioCacheService.class);
                                cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", cacheItem.getUri());
                                cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem cancelItem = playlist.getItem(adapterIndex);
                        if (cancelItem != null)
                            cacheService.cancelDownload(cancelItem.getUri());
                    }
                    break;
                // Resets the row's stored progress to 0; when the row is the service's current
                // track, the player also seeks to 0, and the rows are redrawn only if something
                // was reset.
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistPlaying = false;
                        boolean bookmarkReset = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex))
                            isPlaylistPlaying = true;
                        if (isPlaylistPlaying)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setProgress(playlist.getItemUri(adapterIndex), 0);
                            bookmarkReset = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(adapterIndex), 0);
                            bookmarkReset = true;
                        }
                        if (bookmarkReset)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null)
                    {
                        AudioItem toDelete = playlist.getItem(adapterIndex);
                        if (toDelete != null)
                            if (cacheService != null)
                                cacheService.deleteCache(toDelete.getUri());
                            else
                            {
                                Intent deleteIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE", null, getApplicationContext(), com.talnelor.chalisa.sangrah.hindi.app.AudioCacheService.class);
                                deleteIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", toDelete.getUri());
                                startService(deleteIntent);
                            }
                    }
                    break;
                // Unknown groups go straight to super, skipping the handled flag.
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        if (!handled)
            handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Builds the controls, restores saved state and then obtains the playlist: directly from
     * resources when it is not expandable, otherwise through the playlist manager unless that is
     * already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout with its own id instead of replacing it.
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null)
                musicControlsStub.setVisibility(View.GONE);
            else
            {
                TextView titleView = (TextView)musicControls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // An unparsable color leaves the default text color in place.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        View indicatorButton = findViewById(R.id.indicator_shuffle_box);
        if (indicatorButton != null)
            indicatorButton.setOnClickListener(this);
        indicatorButton = findViewById(R.id.indicator_repeat_box);
        if (indicatorButton != null)
            indicatorButton.setOnClickListener(this);
        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActivityUtils.setHomeAsUp(ab, true, iconFactory.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(ab, R.string.Audio58688_activity_title);
        }
        final ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58688_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(2134061875);
        boolean infoRequestPending = false;
        // Reads back what onSaveInstanceState wrote, including a pending track-info request.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                infoRequestPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start schedules the auto-play sync in refreshListAdapter.
        startupSync = savedInstanceState == null;
        if (!Audio58688_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                this, R.array.Audio58688_track_types, R.array.Audio58688_track_files);
            if (playlistExpandable)
            {
                needsRefresh = true;
                boolean shouldRefresh = !showingTrackInfo && !infoRequestPending;
                // Loads the saved playlist with a maximum age of 86400000 ms, which is 24 hours,
                // or with 0 while a track-info dialog is showing or its fetch is pending.
                loadPlaylist(shouldRefresh ? 86400000L : 0L);
            }
            else
            {
                // Not expandable: the playlist is built directly from the four resource arrays and
                // shown at once.
                playlist = new com.talnelor.chalisa.sangrah.hindi.app.PlaylistBuilder(this).setId("Audio58688/playlist_448562_257169_58688").setTracks(this, R.array.Audio58688_track_files, R.array.Audio58688_track_titles, R.array.Audio58688_track_descriptions, R.array.Audio58688_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                refreshListAdapter(lv);
            }
        }
        else
        {
            // The manager is busy and its broadcast will deliver the playlist, so only the flags
            // are set here.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio58688_track_types, R.array.Audio58688_track_files);
                needsRefresh = playlistExpandable;
            }
            // Keeps the spinner consistent with an expansion that is still running.
            if (Audio58688_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * For a valid playlist index, adds track info, ringtone, notification, alarm and share
     * entries, each using the row position as its item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo lmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = lmi.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, lmi.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle (R.string.audio_context_menu_title);
            // The ringtone entry requires isNonGsmPhone to be true.
            if (ringtoneEnabled && isNonGsmPhone())
                menu.add(1, lmi.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, lmi.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, lmi.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, lmi.position, 0, R.string.audio_context_menu_share);
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (item != null && item.isCacheable() && !item.getType().isLiveStream())
            {
                if (isCached(item.getUri()))
                    menu.add(19, lmi.position, 0, R.string.audio_context_menu_delete_cached);
                else
                    menu.add(12, lmi.position, 0, R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track-info view, and 3 an indeterminate progress dialog
     * whose cancel goes to TaskCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is fixed at the moment the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needsRefresh is set; a spinner request made before
        // this point is replayed now.
        if (needsRefresh)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                showRefreshProgress();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean superCreated = super.onCreateOptionsMenu(menu);
        return superCreated;
    }

    /**
     * Cancels any running track-info task and releases the background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audio = audioService;
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Rows whose playlist index is non-negative start playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int globalIndex, long id)
    {
        int index = listOffset + globalIndex;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, globalIndex, id);
    }

    /**
     * Repeat entries count as handled only when a playlist exists; shuffle entries leave handled
     * false, so they are also offered to ActivityUtils and super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        Intent shareIntent;
        int itemId = item.getItemId();
        if (itemId == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
        }
        else if (itemId == R.id.share)
        {
            shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
        }
        else if (itemId == R.id.goto_current_track)
        {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        else if (itemId == R.id.shuffle_mode_on)
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        else if (itemId == R.id.shuffle_mode_off)
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        else if (itemId == R.id.repeat_mode_off)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (itemId == R.id.refresh)
        {
            // The scroll position is saved before the playlist is rebuilt.
            this.savePlaybackState();
            this.expandPlaylist();
            handled = true;
        }
        if (!handled)
        {
            if (ActivityUtils.handleOptionsItem(this, item))
                handled = true;
            else
            {
                boolean superHandled = super.onOptionsItemSelected(item);
                if (superHandled)
                    handled = true;
            }
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the stored metadata, and dialog 3 starts the async fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // Each section's heading, divider and text are shown only when its value is
                // non-empty; a missing title shows the no-title string instead.
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                        titleView.setText(getString(R.string.track_has_no_title));
                    else
                        titleView.setText(trackInfoTitle);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (divider != null)
                        divider.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (divider != null)
                        divider.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (divider != null)
                        divider.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (divider != null)
                        divider.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (divider != null)
                        divider.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Live streams are queried at their uri with RemoteInfoTask; assets are read with
            // MetadataTask and other items with UrlLoadTask; with no pending item,
            // TrackInfoErrorRunnable is posted instead.
            final AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.getType().isLiveStream())
                {
                    pendingItem = item;
                    StreamMetadataCallback streamCallback = new StreamMetadataCallback(this, item);
                    com.talnelor.chalisa.sangrah.hindi.app.RemoteInfoTask infoTask = new com.talnelor.chalisa.sangrah.hindi.app.RemoteInfoTask(streamCallback);
                    pendingTask = infoTask;
                    infoTask.execute(new String[] {
                        item.getUri()
                    });
                }
                else
                {
                    pendingItem = item;
                    TrackInfoCallback3 fileCallback = new TrackInfoCallback3(this, item);
                    if (item.isAsset())
                    {
                        com.talnelor.chalisa.sangrah.hindi.app.MetadataTask metadataTask = new com.talnelor.chalisa.sangrah.hindi.app.MetadataTask(fileCallback);
                        pendingTask = metadataTask;
                        try
                        {
                            String assetName = item.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Example: folder audio and uri a.mp3 open audio/a.mp3, while an empty
                            // or missing folder uses the uri alone.
                            if (assetFolder != null && !"".equals(assetFolder))
                                assetName = assetFolder + "/" + assetName;
                            metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(assetName)
                            });
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the request is cleared and
                            // ShowTrackInfoRunnable is posted for the item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new ShowTrackInfoRunnable(this, item));
                        }
                    }
                    else
                    {
                        UrlLoadTask urlTask = new UrlLoadTask(fileCallback);
                        pendingTask = urlTask;
                        urlTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            }
            else if (mainHandler != null)
                mainHandler.post(new TrackInfoErrorRunnable(this));
        }
    }

    /**
     * Checks the submenu entries that match the stored order and repeat mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null)
            {
                PlayOrder playOrder = getPlaylistMode();
                MenuItem toCheck;
                if (playOrder == PlayOrder.SEQUENTIAL)
                    toCheck = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
                else
                    toCheck = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
                if (toCheck != null)
                    toCheck.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int modeId;
                switch (repeatMode)
                {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem toCheck = repeatSubMenu.findItem(modeId);
                if (toCheck != null)
                    toCheck.setChecked(true);
            }
        }
        boolean superPrepared = super.onPrepareOptionsMenu(menu);
        return superPrepared;
    }

    /**
     * Only expandable playlists resync on restart: an EXPANDED status triggers a new expansion,
     * and SAVED triggers a reload with the 24-hour maximum age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio58688_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the list scroll once, then drops the state so that later resumes do not jump back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Called when the instance is retained across a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back; the dialog scroll offset is captured only while
     * track info is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the receivers each time the screen becomes visible,
     * mirroring onStop; each receiver field is null-checked, so nothing is registered twice.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), fallbackIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent startIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this, com.talnelor.chalisa.sangrah.hindi.app.AudioService.class);
            startIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
            bindService(new Intent(this, com.talnelor.chalisa.sangrah.hindi.app.AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio58688$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, intentFilter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio58688$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentFilter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58688.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio58688$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, intentFilter);
        }
        // Refreshes the controls right away, then starts a new CacheSyncTask tied to this
        // activity.
        updateSeekBar();
        activeTask = new CacheSyncTask();
        activeTask.activity = this;
        activeTask.execute();
    }

    /**
     * Releases everything onStart acquired; the expandable playlist is saved first unless the
     * manager is already saving or expanding.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        boolean savePlaylistState = false;
        if (playlistExpandable && !Audio58688_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistState = true;
        if (savePlaylistState)
            savePlaylist();
        if (activeTask != null)
        {
            activeTask.cancel(true);
            activeTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so that the next onStart and updateSeekBar look them up afresh.
        trackTitleView = null;
        seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
