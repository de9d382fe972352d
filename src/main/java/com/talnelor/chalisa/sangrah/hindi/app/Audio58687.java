/*
 * Runs a list screen for a fixed playlist of audio tracks. It builds or loads the playlist, shows
 * it in the list, and drives a bound player service and a bound cache service. Playback commands
 * go to the player service as intents, and state, position and title updates come back as
 * broadcasts. The receiver classes handle those broadcasts and call back into this activity's
 * package-private fields and methods. Loading, expanding and saving the playlist go through a
 * separate manager service, which hands playlists over in a static slot and answers with
 * broadcasts. Repeat and shuffle modes are kept in shared preferences and copied into both the
 * activity's and the service's playlist; services and receivers are attached in onStart and
 * released in onStop.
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

public class Audio58687 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean enabledFlag = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * Up on this list screen.
     */
    private static HomeAsUpResolver actionBarHelper = new HomeAsUpResolver();
    /**
     * Non-null exactly while registered: onStart creates and registers it, and onStop unregisters
     * it and sets it back to null. The other two receiver fields follow the same rule.
     */
    private Audio58687$PlaylistManagerReceiver playlistManagerReceiver;
    private ListLoadTask expandTask;
    /**
     * Inflated content of the track-info dialog (id 2), kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track-info dialog contents and scroll offset. They are written to the saved-instance bundle
     * and read back in onCreate, so the dialog can be refilled after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while dialog 3 is shown. It is saved as GettingTrackInfo
     * and cleared when the fetch cannot start or the activity is destroyed.
     */
    AudioItem pendingTrackItem;
    /**
     * Running track-info fetch task; onDestroy cancels it.
     */
    ListLoadTask trackInfoTask;
    /**
     * True when the resource track lists need expansion by the playlist manager. It controls
     * loading in onCreate, reloading in onRestart, and saving in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * Set only on a fresh start, with no saved bundle. restoreListState uses it once to decide
     * whether to start track 0.
     */
    boolean initialSync;
    private boolean retainingConfig;
    /**
     * List scroll state taken in onRestoreInstanceState and applied in onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Menu item whose action view becomes the progress indicator. It is null before the menu
     * exists or when the refresh action has been removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
     * replay it; it is also kept across recreation in the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh action. It is true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes, in the context menu, in its handler, and on
     * item clicks.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. The playlist manager receiver may replace it, and it can
     * differ from the playlist the player service holds.
     */
    Playlist playlist;
    AudioCacheStore trackInfoLoader;
    /**
     * refreshPlaybackUi looks the seek bar up again on each call, and onStop clears it; the time
     * views are looked up on first use.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Cleared by playTrack and onStop. While it is null, refreshPlaybackUi also sets the title
     * from the service's now-playing text.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
     * is saved as StatusText.
     */
    String statusText;
    /**
     * Player service instance, set to null in onDestroy. Code that uses it either checks it first
     * or relies on isPlayingPlaylist, which is false when it is null.
     */
    AudioService audioService;
    private Audio58687$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cleared in onStop after the cache service is unbound; onStart binds the cache service again
     * whenever this is false.
     */
    boolean cacheEnabled;
    AudioCacheService audioCacheService;
    private Audio58687$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Passed to ActivityUtils for the action bar refresh and for the title used as the share-text
     * fallback.
     */
    int selectedIndex = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * isBound and bindRequested stop onStart from binding the player twice. bindRequested is set
     * whenever a bind is issued, and onStop clears both after unbinding.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * The ringtone, notification, alarm and share switches are checked both when the context menu
     * is built and when an entry is handled. shareMenuEnabled decides whether the action bar keeps
     * its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean pendingFlag = false;
    /**
     * Posts the track-info error and no-info runnables from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The same connection objects must be passed to bindService and later to unbindService.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection58687(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection58687(this);
    /**
     * Started by startTimeBlinking while paused, and stopped by stopTimeBlinking on the other
     * states.
     */
    ProgressTimer progressTicker = new ProgressTimer(new ProgressTimerCallback(this));
    /**
     * Posted on the seek bar one second after refreshPlaybackUi finds the service playing.
     */
    Runnable progressRunnable = new ProgressRunnable58687(this);

    /**
     * Builds the "listening to" text, e.g. name "Aarti", album "T", year "Y" gives "Aarti (T, Y)".
     * The optional URI is appended after a space, and only when the name is non-empty. With no
     * name, the text falls back to the URI alone; a null item gives empty text.
     */
    private String buildListeningText(AudioItem item)
    {
        String text;
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The brackets join only the parts that are present, with commas; for example,
                // artist A and year Y give Title (A, Y). With no parts, the title stands alone.
                if (hasAlbum || hasArtist || hasYear)
                {
                    String details = text + " (";
                    if (hasAlbum)
                    {
                        details = details + album;
                        if (hasArtist)
                            details = details + ", " + artist;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasArtist)
                    {
                        details = details + artist;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.showsUri())
                {
                    if (text.length() > 0)
                        text = text + " ";
                    text = text + item.getUri();
                }
            }
            else
            {
                // With no title, the URI is used even when showsUri is false.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    text = item.getUri();
                else
                    text = "";
            }
        }
        else
        {
            text = "";
        }
        // Every path, including a null item, is wrapped in the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the position is valid, the
     * track is not a live stream, and, for type 1 only, the device has a phone. The first check
     * that fails shows its own toast. When all checks pass, SetRingtoneService receives the item,
     * the playlist folder and the type, and its result broadcasts go to the ringtone receiver
     * registered in onStart.
     */
    private void setAsRingtone(int position, int type)
    {
        // "mounted" is the state Environment reports when external storage is available for
        // reading and writing.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem item;
                // An invalid position gives a null item, which leads to the could-not-get-item
                // toast rather than an exception.
                if (this.playlist.isValidIndex(position))
                    item = this.playlist.getItem(position);
                else
                    item = null;
                if (item != null)
                {
                    if (item.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneAvailable() && type == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as an extra.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.LOAD", null, this, Audio58687_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58687_playlist.json");
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position, and on a fresh
     * start may begin playback. A null list view skips all of it, including the initialSync
     * handling.
     */
    void restoreListState(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                // The first call creates the adapter with the row layout; later calls keep the
                // same adapter and only swap in the current playlist.
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio58687));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // listIndex and listTop are written by savePlaybackState: the first visible row
                // and that row's pixel offset from the top, both defaulting to 0.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (this.initialSync && this.playlist != null && this.audioService != null)
            {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Starts track 0 when the service has an auto-play pending, or when it is active
                // on a different playlist (&& binds tighter than ||). The flag is cleared
                // afterwards, so later calls never restart playback.
                if (this.audioService.isAutoPlayPending() || this.audioService.isActive() && !samePlaylist)
                    playTrack(0);
                this.initialSync = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon, and a
     * missing view is ignored.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            switch (playOrder)
            {
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and then to the service's playlist. It then
     * updates the icon, stores the choice under PLAYLIST_MODE, and shows the message as a toast
     * when there is one.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message)
    {
        if (this.playlist != null)
        {
            this.playlist.setPlayOrder(playOrder);
            // Choosing SHUFFLE reshuffles the activity's playlist every time, even when it was
            // already shuffled.
            if (playOrder == PlayOrder.SHUFFLE)
                this.playlist.shuffle();
        }
        Playlist servicePlaylist;
        if (this.audioService != null)
            servicePlaylist = this.audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(playOrder);
            // The service playlist is reshuffled only when its order differs from the activity's,
            // or when the activity has no playlist, so an order that already matches is kept.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences sharedPreferences = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes before returning, so getPlaylistMode reads the new value straight
                // away.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            switch (repeatMode)
            {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same steps as setPlaylistMode, but for repeat: the service first, then the activity's
     * playlist, the icon, the REPEAT_MODE preference, and an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (this.audioService != null)
            this.audioService.setRepeatMode(repeatMode);
        if (this.playlist != null)
            this.playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses one Toast, created on first use with empty text, so quick successive messages replace
     * its text instead of each making a new toast. Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (this.toast == null)
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
     * and the service holds this activity's playlist, so a service busy with another list still
     * leaves play showing.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingPlaylist();
        if (this.playButton == null)
            this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null)
        {
            if (showPause)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton == null)
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        if (this.pauseButton != null)
        {
            if (showPause)
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path the service gives for that URI. The context menu uses it to choose between the
     * delete-cache and download entries.
     */
    static boolean isCached(Audio58687 audio, String uri)
    {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Selects the index in the activity's playlist, hands the playlist to the service, and sends a
     * play command for that index. If the adapter has no item there, or there is no service, only
     * the playlist index moves.
     */
    private void playTrack(int index)
    {
        if (this.playlist != null)
            this.playlist.setCurrentIndex(index);
        if ((AudioItem) getListAdapter().getItem(index) != null && this.audioService != null)
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            // The play intent is started before any bind, so the service is a started service and
            // stays started after onStop unbinds it.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes refreshPlaybackUi fetch the now-playing text again.
            this.trackTitleView = null;
            // If not bound yet, the same intent is used to bind; otherwise the UI is refreshed
            // straight away.
            if (!this.isBound)
            {
                this.bindRequested = true;
                bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the player service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio58687 audio, Playlist playlist)
    {
        // Nothing happens without a service or a playlist.
        if (audio.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // When the service holds an object other than the activity's playlist, its current
                // track has to be carried over. If the two are different playlists altogether, the
                // method returns here and leaves the service untouched.
                if (!servicePlaylist.isIdentical(audio.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(playlist))
                        return;
                    // Keeps the service's index when its item is still the service's current item.
                    // Otherwise it looks for the current item in the new playlist, first as the
                    // same item and then by URI. For example, a stale index 3 with the current
                    // item at 5 gives 5; an item that is not found gives -1, which leaves the new
                    // playlist's own index in place.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem()))
                    {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = playlist.indexOf(item);
                            if (index == -1)
                                index = playlist.indexOfUri(item.getUri());
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                // The player state is copied whenever the service already had a playlist,
                // including identical ones.
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Reached when the service had no playlist or a matching one; from here the service
            // holds the given playlist.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    private void setTotalTime(String text)
    {
        if (this.timeTotal == null)
            this.timeTotal = (TextView) findViewById(R.id.time_total);
        if (this.timeTotal != null)
            this.timeTotal.setText(text);
    }

    /**
     * Type 1 is labelled ringtone, 2 notification sound, and 4 alarm sound. Any other value
     * throws, so callers may pass only these three.
     */
    private String getTypeLabel(int type)
    {
        String label;
        switch (type)
        {
        case 1:
            label = getString(R.string.ringtone);
            break;
        case 2:
            label = getString(R.string.notification_sound);
            break;
        case 4:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    void setCurrentTime(String text)
    {
        if (this.timeCurrent == null)
            this.timeCurrent = (TextView) findViewById(R.id.time_current);
        if (this.timeCurrent != null)
            this.timeCurrent.setText(text);
    }

    /**
     * Records the text in statusText even when the title view cannot be found, so it is still
     * saved and compared later.
     */
    final void setTrackTitle(String text)
    {
        this.statusText = text;
        if (this.trackTitleView == null)
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        if (this.trackTitleView != null)
            this.trackTitleView.setText(text);
    }

    /**
     * Starts an expansion. A playlist built without tracks, with the fixed id, the current modes
     * and the owner class, goes into the manager's static slot. The manager also gets the resource
     * arrays for files, titles, descriptions and types, the file name, and a save-after flag.
     * Progress stays shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58687_PlaylistManager.class);
        Playlist expanded = new PlaylistBuilder(this).setId("Audio58687/playlist_448562_257169_58687").setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (expanded != null)
        {
            Audio58687_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58687_track_files);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58687_track_titles);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58687_track_descriptions);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58687_track_types);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58687_playlist.json");
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }
        else
        {
            // If the builder returns null, the list is rebound to whatever playlist the activity
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Reads the stored REPEAT_MODE name, defaulting to OFF. valueOf throws on any name that is not
     * a RepeatMode constant, so the preference must hold only names written by setRepeatMode. The
     * playlist and service fallback below runs only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatMode == null)
        {
            if (this.playlist != null)
                repeatMode = this.playlist.getRepeatMode();
            else if (this.audioService != null)
                repeatMode = this.audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, but for PLAYLIST_MODE, with SEQUENTIAL as the default and the
     * same valueOf precondition.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (playOrder == null)
        {
            if (this.playlist != null)
                playOrder = this.playlist.getPlayOrder();
            else if (this.audioService != null)
                playOrder = this.audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Saves the list position as the first visible row plus that row's top offset, so
     * restoreListState can put the same row back at the same pixel. For example, row 12 scrolled
     * up by 30 pixels stores 12 and -30. It also stores the playlist's player state name and
     * current index when there is a playlist.
     */
    private void savePlaybackState()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null)
                {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Gate used throughout: true only when a service exists and its playlist is the same playlist
     * as the activity's.
     */
    final boolean isPlayingPlaylist()
    {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the ticker and forces the current-time view visible again.
     */
    static void stopTimeBlinking(Audio58687 audio)
    {
        if (audio.progressTicker != null && audio.timeCurrent != null)
        {
            audio.progressTicker.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone type 0 is TelephonyManager's none, for devices without a telephony radio; a missing
     * TelephonyManager counts as available.
     */
    private boolean isPhoneAvailable()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Builds a plain-text SEND intent. With a prepared service, the text is its now-playing text
     * (skipped when it equals no_track) plus the current item's URI when that item shows it.
     * Otherwise the text comes from the activity playlist's current item. When neither path gives
     * text, the title from ActivityUtils is used.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (this.audioService != null && this.audioService.isPrepared())
        {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri())
            {
                if (text.length() > 0)
                    text = text + " ";
                text = text + item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
        {
            text = buildListeningText(this.playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActivityUtils.getTitle(this, this.selectedIndex)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Replaces the refresh item's view with an indeterminate progress layout.
     */
    private void showProgress()
    {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else
        {
            // The menu is not created yet; show progress once it is.
            this.progressPending = true;
        }
    }

    /**
     * Finds the seek bar if needed, sets it to zero, and resets the time text.
     */
    static void resetSeekBar(Audio58687 audio)
    {
        if (audio.seekBar == null)
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        if (audio.seekBar != null)
            audio.seekBar.setProgress(0);
        audio.setCurrentTime("0:00");
    }

    /**
     * Restores the refresh item's normal view and drops any deferred request, so a hide issued
     * before the menu exists also cancels it.
     */
    final void hideProgress()
    {
        if (this.refreshMenuItem != null)
            this.refreshMenuItem.setActionView(null);
        this.progressPending = false;
    }

    /**
     * Looks the seek bar up again and syncs it with the service. The bar is enabled only when the
     * service holds this activity's playlist. A prepared service then supplies the maximum,
     * position, total time and title, and a playing one gets progressRunnable posted after 1000
     * ms. Otherwise the bar is disabled.
     */
    final void refreshPlaybackUi()
    {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null)
        {
            if (this.audioService != null && isPlayingPlaylist())
            {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared())
                {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null)
                        setTrackTitle(this.audioService.getNowPlayingText());
                    int position = this.audioService.getPosition();
                    // A position or duration of -1 is shown as 0:00.
                    if (position != -1)
                    {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");
                    if (this.audioService.isPlaying())
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
                else
                {
                    this.seekBar.setProgress(0);
                }
                // A new seek listener is installed on every call.
                this.seekBar.setOnSeekBarChangeListener(new SeekListener58687(this));
                updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else
            {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * slot, which is filled before the service is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.action.SAVE", null, this, Audio58687_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58687_playlist.json");
        Audio58687_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    static void startTimeBlinking(Audio58687 audio)
    {
        if (audio.progressTicker != null)
            audio.progressTicker.start();
    }

    /**
     * Both indicators follow the stored preferences, not the playlist's own modes.
     */
    static void updateModeIndicators(Audio58687 audio)
    {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The lifecycle helper is told about the back press before the superclass handles it.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (this.audioService != null)
                {
                    // Play always hands the activity's playlist to the service first, so the
                    // service switches to this list, starting at its current index, or at 0 when
                    // there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null)
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            else if (id == R.id.stop)
            {
                if (this.audioService != null)
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            else if (id == R.id.prev)
            {
                // When the service is on this playlist, prev and next go to the service. Otherwise
                // only the activity's current index moves and the list is redrawn, without
                // starting playback.
                if (isPlayingPlaylist())
                {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, and shows a
                // toast for the new one.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF, with a toast for
                // each new mode.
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
                default:
                    break;
                }
            }
        }
    }

    /**
     * Menu item ids are list positions and group ids select the action; listOffset is added back
     * to get the playlist index. Groups 1, 2 and 3 call setAsRingtone with types 1, 2 and 4. Any
     * handled group returns true even when a switch or a null check made it do nothing, and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        boolean handled;
        // An item id of -1 skips the handling here and goes to the superclass.
        if (itemId != -1)
        {
            int index = this.listOffset + itemId;
            switch (item.getGroupId())
            {
            case 1:
                if (this.ringtoneEnabled)
                    setAsRingtone(index, 1);
                break;
            case 2:
                if (this.notificationEnabled)
                    setAsRingtone(index, 2);
                break;
            case 3:
                if (this.alarmEnabled)
                    setAsRingtone(index, 4);
                break;
            case 4:
                if (this.shareEnabled)
                {
                    Intent intent;
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null)
                        {
                            String text = buildListeningText(audioItem);
                            // Same fallback as createShareIntent when the text is empty.
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActivityUtils.getTitle(this, this.selectedIndex)) : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null)
                    {
                        audioItem.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts the info fetch when
                        // dialog 3 is shown.
                        this.pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                    {
                        // With the cache service bound, the download is requested directly, and
                        // break leaves the switch before the intent is built. When unbound, the
                        // service is started with a DOWNLOAD intent whose AUTOPLAY extra is true.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.download(audioItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                    {
                        if (this.audioCacheService != null)
                        {
                            // Same as group 11, but with autoplay off on both paths.
                            this.audioCacheService.download(audioItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one, nothing happens.
                if (this.playlist != null && this.audioCacheService != null)
                {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null)
                        this.audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service holds; auto-play is turned off before the command is sent.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null)
                {
                    boolean changed;
                    // Restart from zero. For the service's current track, it seeks to 0 and resets
                    // the track's stored cache progress; for any other track, it only resets the
                    // stored progress, which needs the cache service. The list is redrawn only
                    // when something changed.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                    {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null)
                            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else if (this.audioCacheService != null)
                    {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else
                    {
                        changed = false;
                    }
                    if (changed)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null)
                    {
                        // Deletes through the bound cache service, or starts that service with a
                        // DELETE intent when unbound.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.deleteCache(audioItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen. It inflates the control bar into its stub, wires the buttons, sets up the
     * action bar, list and background, and restores saved state. It then gets a playlist, either
     * from the manager for expandable lists or directly from resources.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id instead of taking the
            // stub's.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // keep the default text color
                    }
                }
            }
        }
        if (this.playButton == null)
            this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null)
            this.playButton.setOnClickListener(this);
        if (this.pauseButton == null)
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
            repeatBox.setOnClickListener(this);
        int index = this.selectedIndex;
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            ActivityUtils.setHomeAsUp(supportActionBar, true, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(supportActionBar, R.string.Audio58687_activity_title);
        }
        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        // The background image is loaded through ImageLoader and its drawables are released in
        // onDestroy.
        if (this.backgroundImage != null)
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio58687_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(2134061875);
        boolean trackInfoPending;
        if (bundle != null)
        {
            // A saved bundle restores the track-info dialog state, the title text, and the
            // progress and refresh-menu flags. trackInfoPending is true when an info fetch or the
            // info dialog was active.
            boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            trackInfoPending = this.pendingTrackItem != null ? true : showing;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null)
                setTrackTitle(this.statusText);
            // A progress request that was still waiting for the menu survives recreation and is
            // replayed by onCreateOptionsMenu.
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }
        // Only a fresh start lets restoreListState start playback on its own.
        this.initialSync = bundle == null;
        // When the manager is not already loading or expanding, the playlist is set up now;
        // otherwise its broadcast will deliver one.
        if (!Audio58687_PlaylistManager.isLoadingOrExpanding(this))
        {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58687_track_types, R.array.Audio58687_track_files);
            if (this.playlistIsExpandable)
            {
                this.needRefreshAction = true;
                // Expandable playlists load from the manager's JSON file. The max age is normally
                // 86,400,000 ms (24 hours), or 0 while the track-info dialog is showing or
                // pending.
                loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else
            {
                // Non-expandable playlists are built directly from the four resource arrays and
                // bound to the list at once.
                this.playlist = new PlaylistBuilder(this).setId("Audio58687/playlist_448562_257169_58687")
                        .setTracks(this, R.array.Audio58687_track_files, R.array.Audio58687_track_titles,
                                R.array.Audio58687_track_descriptions, R.array.Audio58687_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                restoreListState(listView);
            }
        }
        else
        {
            // While the manager is busy, a fresh start still works out the expandable and refresh
            // flags, which a recreated activity took from its bundle. Progress is shown only for
            // an expansion.
            if (bundle == null)
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58687_track_types, R.array.Audio58687_track_files);
            if (Audio58687_PlaylistManager.isExpanding(this))
                showProgress();
        }
        // The hardware volume keys control music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null)
            this.lastRotation = defaultDisplay.getRotation();
    }

    /**
     * Builds the row menu with item ids equal to the adapter position and group ids naming the
     * action, the same scheme onContextItemSelected decodes. Nothing is added without a playlist
     * or for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index))
        {
            // A missing item still gets the generic title and the ringtone, notification, alarm
            // and share entries, but no track-info entry.
            AudioItem item = this.playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio; setAsRingtone checks this again when
            // handling it.
            if (this.ringtoneEnabled && isPhoneAvailable())
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            if (this.notificationEnabled)
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (this.alarmEnabled)
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (this.shareEnabled)
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (item != null && item.isCacheable() && !item.getType().isLiveStream())
            {
                if (isCached(this, item.getUri()))
                    menu.add(19, adapterInfo.position, 0, R.string.audio_context_menu_delete_cached);
                else
                    menu.add(12, adapterInfo.position, 0, R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 is the about dialog, 2 is track info, and 3 is an indeterminate
     * progress dialog shown while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case 2:
            // The inflated view is kept in trackInfoView for onPrepareDialog and
            // onSaveInstanceState.
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OkListener(this)).setOnCancelListener(new CancelListener(this)).create();
            break;
        case 3:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener58687(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider's intent is built once
     * here from the current track. The refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction)
        {
            // Once the item exists, a progress request made earlier is shown.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending)
                showProgress();
        }
        else
        {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the service and pending item references, and clears the
     * background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null)
        {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A row tap plays the track at listOffset plus the position; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = this.listOffset + position;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle items apply the mode but return false, so the item is also offered to ActivityUtils
     * and the superclass. Repeat items count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (this.audioService != null)
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            handled = true;
            break;
        case R.id.refresh:
            // Refresh saves the scroll position before expanding again.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_all:
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.goto_current_track:
            // Always shows the no-current-track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position and playlist state are saved on every pause, for restoreListState to
        // use later.
        savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields and starts the fetch for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Filled only while showingTrackInfo is set; otherwise the views keep their earlier
            // contents.
            if (this.showingTrackInfo && this.trackInfoView != null)
            {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
                        titleText.setText(this.trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each field shows its heading, divider and text only when its value is non-empty;
                // otherwise all three are hidden. The same pattern repeats for album, year,
                // shoutcast and description.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        // Posted so it runs on the UI thread after the current pass, rather than
                        // during dialog preparation.
                        if (scrollView != null)
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            AudioItem item = this.pendingTrackItem;
            if (item != null)
            {
                // Live streams fetch their info remotely from the URI, asset files are read
                // through an asset file descriptor, and other tracks load from their URI. The
                // running task is kept in trackInfoTask.
                if (item.getType().isLiveStream())
                {
                    this.pendingTrackItem = item;
                    MetadataListener2 listener = new StreamInfoCallback58687(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    this.trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                }
                else
                {
                    this.pendingTrackItem = item;
                    TrackInfoListener listener = new TrackInfoCallback58687(this, item);
                    if (item.isAsset())
                    {
                        MetadataTask task = new MetadataTask(listener);
                        this.trackInfoTask = task;
                        try
                        {
                            String uri = item.getUri();
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            // The asset path is folder/uri; for example, folder audio and URI
                            // a.mp3 give audio/a.mp3. A null or empty folder uses the URI alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch is dropped and an error
                            // runnable is posted for the item.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null)
                                this.handler.post(new InfoErrorRunnable(this, item));
                        }
                    }
                    else
                    {
                        UrlLoadTask task = new UrlLoadTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (this.handler != null)
            {
                // With no pending item, a no-info runnable is posted instead.
                this.handler.post(new NoInfoRunnable(this));
            }
        }
    }

    /**
     * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
     * repeat modes; an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode)
                {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reloads according to the manager's stored status: EXPANDED starts
     * a new expansion and SAVED starts a load with a one-day max age. Any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (this.playlistIsExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio58687_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // The list state is applied in onResume, not here, and cleared after use.
        this.savedListState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.savedListState != null)
        {
            getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The dialog's scroll
     * offset is refreshed from the view only while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        this.savedListState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.savedListState);
        if (this.pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the services and registers the receivers that onStop releases, then refreshes the
     * playback UI.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), this.selectedIndex);
        this.streamType = PodcastPreferences.getPlayerType(this);
        // The player is bound only when it is neither bound nor already requested, with
        // PLAYER_TYPE 0.
        if (!this.isBound && !this.bindRequested)
        {
            this.bindRequested = true;
            Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheEnabled)
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created and registered only when its field is null, matching onStop,
        // which unregisters it and sets it back to null.
        if (this.audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio58687$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
                registerReceiver(this.audioServiceReceiver, filter);
        }
        if (this.setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio58687$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null)
                registerReceiver(this.setRingtoneReceiver, filter);
        }
        if (this.playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58687.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio58687$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null)
                registerReceiver(this.playlistManagerReceiver, filter);
        }
        // Syncs the seek bar and buttons with whatever the service is doing now.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels expandTask, unbinds both services, unregisters the receivers, clears the cached
     * views and hides progress.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (this.playlistIsExpandable && !Audio58687_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (this.expandTask != null)
        {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }
        if (this.isBound)
        {
            unbindService(this.playerConnection);
            this.isBound = false;
            this.bindRequested = false;
        }
        if (this.cacheEnabled)
        {
            unbindService(this.cacheConnection);
            this.cacheEnabled = false;
        }
        if (this.audioServiceReceiver != null)
        {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null)
        {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null)
        {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cleared so the next refresh and setTrackTitle look these views up again.
        this.trackTitleView = null;
        this.seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
