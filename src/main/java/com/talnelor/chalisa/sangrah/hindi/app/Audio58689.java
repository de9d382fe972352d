/*
 * Shows a fixed audio playlist as a list with transport controls and keeps it in step with a bound
 * AudioService and AudioCacheService. The playlist comes either straight from resource arrays or,
 * when its tracks are expandable, from Audio58689_PlaylistManager. The manager's results arrive as
 * broadcasts, which the receiver classes apply through this class's package-private fields and
 * static helpers. onStart binds both services and registers three receivers, and onStop undoes
 * them, so service and view fields mean something only between the two. Repeat and shuffle choices
 * live in shared preferences and are copied onto both the screen's playlist and the service's
 * playlist.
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

public class Audio58689 extends SherlockListActivity implements View.OnClickListener {
	private Audio58689$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask2 cacheRefreshTask;
	private static boolean flagEnabled = true;
    
    /**
     * Passed to ActivityUtils to pick the program title for sharing and the action bar; nothing in
     * this class changes it from -1.
     */
    int currentIndex = -1;

    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    /**
     * The screen's own playlist. It can be a different object from the service's playlist even
     * when isSamePlaylist matches them, which is why mode changes update both.
     */
    Playlist playlist;
    /**
     * Reused so repeated mode changes replace the message on one toast, not stack several.
     */
    private Toast statusToast = null;

    /**
     * Null until the player connection supplies the service and again after onDestroy, so callers
     * check it or go through isPlayingPlaylist.
     */
    AudioService audioService;
    boolean serviceConnected = false;
    /**
     * Marks a bind in flight so onStart and playTrack do not bind twice; onStop clears it together
     * with serviceConnected once the connection exists.
     */
    private boolean serviceBinding = false;

    /**
     * Feature switches read by the context and options menus; this class only ever leaves them
     * true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    boolean refreshRequested = false;

    /**
     * Used to post track-info fallbacks to the main thread so they run after onPrepareDialog
     * returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Recorded from the default display in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Copy of the last title text, kept even without a view; it is saved across recreation and
     * compared with the "no track" string by the receiver.
     */
    String statusText;

    private ServiceConnection playerConnection = new AltAudioServiceConnection(this);
    
    private Audio58689$SetRingtoneReceiver setRingtoneReceiver;
    private Audio58689$AudioServiceReceiver audioServiceReceiver;

    /**
     * Added to adapter positions to get playlist indexes. It is private and never assigned, so it
     * stays 0 and positions map one to one onto items.
     */
    private int listOffset;

    /**
     * True only on a fresh launch; the first updateListAdapter call with both a playlist and a
     * service may then start track 0, and clears it.
     */
    boolean needsListSync;

    /**
     * Whether the track arrays can be expanded by the playlist manager; it gates the refresh item,
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;

    private boolean retainingConfig;
    
    /**
     * needRefreshAction decides whether the refresh item stays in the options menu; refreshPending
     * remembers a spinner request made before that item exists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean refreshPending;

    AudioCacheStore pendingRequest;

    /**
     * Builds "title (album, year, artist)" from whichever parts are non-empty, then wraps it in
     * the listening_to string. For example, title T, no album, year 1999 and artist A give "T
     * (1999, A)". An untitled item falls back to its URI, and a null item wraps an empty string.
     * Because the result is always passed through listening_to, callers' length checks see the
     * wrapped text.
     */
    private String getNowPlayingText(AudioItem nowPlaying) {
        String nowPlayingText = "";
        if (nowPlaying != null) {
            nowPlayingText = nowPlaying.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = nowPlaying.getAlbum();
                String year = nowPlaying.getYear();
                String artist = nowPlaying.getArtist();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;

                // The parenthesis is added only when at least one of album, year or artist is
                // present, so a bare title stays as is.
                if (hasAlbum || hasYear || hasArtist) {
                    String albumInfo = nowPlayingText + " (";
                    if (hasAlbum) {
                        albumInfo += album;
                        if (hasYear) {
                            albumInfo += ", " + year;
                        }
                        if (hasArtist) {
                            albumInfo += ", " + artist;
                        }
                    } else if (hasYear) {
                        albumInfo += year;
                        if (hasArtist) {
                            albumInfo += ", " + artist;
                        }
                    } else if (hasArtist) {
                        albumInfo += artist;
                    }
                    albumInfo += ")";
                    nowPlayingText = albumInfo;
                }

                // Items that show their URI get it appended after a space, for example "T (A)
                // uri".
                boolean isSegue = nowPlaying.showsUri();
                if (isSegue) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += nowPlaying.getUri();
                }
            } else {
                // With no title, the URI alone stands in for it, or an empty string if there is no
                // URI either.
                String trackFileName = nowPlaying.getUri();
                if (trackFileName != null && trackFileName.length() > 0) {
                    nowPlayingText = nowPlaying.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * Sends one item to SetRingtoneService for a RingtoneManager type, after checks in order:
     * external storage mounted, playlist present, valid index, not a live stream and, for the
     * ringtone type only, isPhoneIdle. Each failed check shows its own long toast and sends
     * nothing.
     */
    private void setRingtone(int itemIndex, int type) {

        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        // The item is sent as a parcelable extra together with the playlist's
                        // folder and the requested type.
                        serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the stored JSON playlist, passing maxAgeMilliseconds through.
     * onCreate and onRestart pass one day, 24*60*60*1000 = 86,400,000 ms, and onCreate passes 0
     * when track info was pending. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.LOAD", null, this, Audio58689_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58689_playlist.json");
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into it, then
     * restores the scroll position that saveListPosition stored, with row 0 and offset 0 as
     * defaults. On a fresh launch, once the playlist and the service both exist, it starts track 0
     * if the service has an auto-play pending or is active on another playlist. It then clears
     * needsListSync so this happens at most once.
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58689));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                // Places row index so its top edge sits top pixels below the list's top edge.
                listView.setSelectionFromTop(index, top);
            }
            if (needsListSync) {
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // An idle service already on this playlist is left alone, so reopening the
                    // screen does not restart playback.
                    if (audioService.isAutoPlayPending() || (audioService.isActive() && !isCurrentPlaylist)) {
                        playTrack(0);
                    }
                    needsListSync = false;
                }
            }
        }
    }

    /**
     * Static wrappers like this one give the separate receiver classes a way into private methods.
     */
    static void refreshList(Audio58689 audio, ListView lv) {
        audio.updateListAdapter(lv);
    }

    /**
     * A null view, as in a layout without the indicator, is skipped.
     */
    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (playOrder) {
            // default sits on SEQUENTIAL so an unexpected order shows the off icon.
            default:
            case SEQUENTIAL:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            }
        }
    }

    /**
     * Applies a play order to both the screen's playlist and the service's playlist, shuffling for
     * SHUFFLE, then updates the icon, stores the name under PLAYLIST_MODE and shows the message if
     * it is non-empty.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The screen's playlist is shuffled first, so the check below can compare the service's
        // order against the new shuffle.
        Playlist asPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (asPlaylist != null) {
            asPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // Only re-shuffle the audio service playlist if the shuffle order
                // is different from the current view's playlist.
                if (playlist == null || !asPlaylist.hasSameOrder(playlist)) {
                    asPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playOrder);

        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes before returning, so an immediate getPlaylistMode or
                // onPrepareOptionsMenu sees the new order.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode repeat) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeat) {
            case OFF:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same steps as setPlaylistMode but for repeat: service, screen playlist, icon, REPEAT_MODE
     * preference, then an optional toast.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        updateRepeatIcon(repeat);

        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the toast once with empty text and afterwards only replaces its text, so rapid taps
     * update one toast.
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
     * Shows exactly one of play and pause: pause only when show is true and this screen's playlist
     * is the service's. Buttons are looked up once and cached, and a layout without one is
     * skipped.
     */
    private void updatePlayPauseButtons(boolean show) {
        boolean isPlayingPlaylist = show && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static void updatePlayPause(Audio58689 audio, boolean show) {
        audio.updatePlayPauseButtons(show);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * True only when the cache service is bound and a file exists at the path it maps the URI to;
     * while the service is unbound, every item reads as uncached.
     */
    static boolean isCachedFile(Audio58689 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track when both playlists belong to the same media group.
    static void syncServicePlaylist(Audio58689 audio, Playlist newPlaylist) {
        // Without a bound service or a new playlist nothing happens, and the new playlist is not
        // handed over.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audio.audioService.getPlaylist();
            // With no service playlist yet, the new one is handed over without any index or state
            // copying.
            if (oldPlaylist != null) {
                // When the service's playlist is identical to the screen's current one, index
                // matching is skipped and only the player state is copied.
                if (!oldPlaylist.isIdentical(audio.playlist)) {
                    // A service busy with an unrelated playlist is left untouched, and the method
                    // returns before setPlaylist.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int audioServicePlaylistIndex = oldPlaylist.getCurrentIndex();
                    // The service's stored index is trusted only while it still points at the item
                    // the service reports as current. Otherwise the current item is looked up in
                    // the new list, first as an item and then by URI. For example, a reordered
                    // list that moved the playing track from index 2 to 5 ends up with index 5.
                    if (audioServicePlaylistIndex == -1
                            || !AudioItem.isSame(oldPlaylist.getItem(audioServicePlaylistIndex), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            audioServicePlaylistIndex = newPlaylist.indexOf(currentItem);
                            if (audioServicePlaylistIndex == -1) {
                                // Try to find audio item by file name
                                audioServicePlaylistIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            audioServicePlaylistIndex = -1;
                        }
                    }
                    // A failed lookup leaves -1, which is not a valid index, so the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(audioServicePlaylistIndex)) {
                        newPlaylist.setCurrentIndex(audioServicePlaylistIndex);
                    }
                }
                // Copies the service's playing, paused or stopped state onto the new playlist.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    /**
     * Makes position current on the screen's playlist, hands that playlist to the service and
     * sends the service's play action with the index. If the service is not yet connected, the
     * same intent is used to bind it. With no adapter item or no service, only the index changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem playlistItem = (AudioItem)getListAdapter().getItem(position);
        if (playlistItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar take the title from the
            // service again.
            trackTitleView = null;

            // serviceBinding stops onStart from issuing a second bind while this one is in flight.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void playFirstTrack(Audio58689 audio) {
        audio.playTrack(0);
    }

    /**
     * The view is looked up on first use and cached.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Accepts only the three RingtoneManager types; any other value throws
     * IllegalArgumentException, including from the no-storage and live-stream toasts in
     * setRingtone.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    static void showCurrentTime(Audio58689 audio, String currentTime) {
        audio.setCurrentTime(currentTime);
    }

    /**
     * statusText is set even when no title view exists, so the text still reaches
     * onSaveInstanceState and the receivers' comparisons.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist shell with the fixed id and the stored modes, publishes it through the
     * manager's static slot, then asks the manager to fill it from the four resource arrays and
     * save the result. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast arrives. The local playlist shadows the field, which changes only when the
     * broadcast comes back.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58689_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setId("Audio58689/playlist_448562_257169_58689")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (playlist != null) {
            Audio58689_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58689_track_files);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58689_track_titles);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58689_track_descriptions);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58689_track_types);
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58689_playlist.json");
            intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshSpinner();
        } else {
            // If the builder returns nothing, the list is rebound to the current playlist so it
            // still shows something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the activity-wide preferences file, defaulting to OFF when unset;
     * setRepeatMode writes the same key. A stored name that is not a RepeatMode constant makes
     * valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // First check the preferences and then check the playlist
            String repeatModePref = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModePref);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                // Fall back to the off state
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE from the same preferences file as getRepeatMode, defaulting to
     * SEQUENTIAL; setPlaylistMode writes it.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // First check the preferences and then check the playlist
            String playlistModePref = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(playlistModePref);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                // Fall back to sequential playback
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset, 0 when no child view exists, for
     * updateListAdapter to restore, along with the playlist's player state and current index.
     * getPreferences is a file private to this activity, separate from the file that holds the
     * mode settings.
     */
    private void saveListPosition() {
        int currentPosition = getListView().getFirstVisiblePosition();
        int top = 0;
        View listItemView = getListView().getChildAt(0);
        if (listItemView != null) {
            top = listItemView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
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
     * True when a service is bound, a playlist is loaded and isSamePlaylist matches the two; the
     * receivers, the seek bar and prev and next all depend on it.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Does the same stop-and-show step that the receiver performs inline.
     */
    static void stopTimeBlinking(Audio58689 audio) {
        if (audio.progressTimer != null && audio.currentTimeView != null) {
            audio.progressTimer.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when no TelephonyManager is available or the device's phone type is anything
     * other than PHONE_TYPE_NONE; it gates the ringtone choice in setRingtone and in the context
     * menu.
     */
    private boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Takes the share text from the most specific source available. That is the service's
     * now-playing text if the service is prepared, otherwise the screen playlist's current item
     * through getNowPlayingText, otherwise the program title from ActivityUtils. Each of these is
     * wrapped in listening_to. The "no track" placeholder counts as no text.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.isPrepared()) {
            String currentMediaInfo = audioService.getNowPlayingText();
            if (currentMediaInfo != null && currentMediaInfo.length() > 0 && !currentMediaInfo.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, currentMediaInfo);
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            boolean isSegue = nowPlaying != null && nowPlaying.showsUri();
            // Items that show their URI get it appended after a space, as in getNowPlayingText.
            if (isSegue) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += nowPlaying.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem nowPlaying = playlist.getCurrentItem();
            nowPlayingText = getNowPlayingText(nowPlaying);
        }

        if (nowPlayingText.length() == 0) {
            String programTitle = ActivityUtils.getTitle(this, currentIndex);
            programTitle = getString(R.string.listening_to, programTitle);
            nowPlayingText = programTitle;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Before the options menu exists there is no item to animate, so the request is kept in
     * refreshPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Finds the bar if onStop dropped it, then zeroes it and the time label.
     */
    static void resetSeekBar(Audio58689 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears refreshPending as well, so a spinner requested before the menu existed does not show
     * up later.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Track-info dialog state: the fetched fields, the scroll offset and the item whose info is
     * loading. onSaveInstanceState stores them and onCreate reads them back, so the dialog can be
     * refilled after recreation.
     */
    boolean showingTrackInfo;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    int trackInfoScrollY;
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata task; onDestroy cancels it.
     */
    ListLoadTask loadTask;

    /**
     * These static clearers let the separate listener and callback classes reset private state;
     * each returns the value it stored.
     */
    static AudioItem clearPendingTrackInfoItem(Audio58689 audio) {
        audio.pendingTrackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Audio58689 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static ListLoadTask clearLoadTask(Audio58689 audio) {
        audio.loadTask = null;
        return null;
    }

    /**
     * Views are looked up on first use and cached; onStop drops seekBar and trackTitleView so they
     * are found again after the next start.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Looks up the seek bar again each time and enables it only while this screen's playlist is
     * the service's. For a prepared track it sets max to the duration and shows position and total
     * time, with -1 from the service shown as 0:00. While the service is playing it schedules
     * seekBarUpdater after 1000 ms. An unprepared track leaves the bar at 0. In both cases it
     * attaches a ProgressSeekListener and syncs the play and pause buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means the title was not shown yet or playTrack dropped it,
                    // so it is refreshed from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String currentTime = TimeFormatter.format(currentPosition);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        String totalTime = TimeFormatter.format(totalDuration);
                        setTotalTime(totalTime);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Only one run is scheduled here; any repetition is up to seekBarUpdater.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name, so the playlist to save is published through the
     * manager's static slot before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.action.SAVE", null, this, Audio58689_PlaylistManager.class);
        intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME", "Audio58689_playlist.json");
        Audio58689_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlinking(Audio58689 audio) {
        if (audio.progressTimer != null) {
            audio.progressTimer.start();
        }
    }

    /**
     * The icons follow the stored preferences, not the playlist's own modes.
     */
    static void updateModeIcons(Audio58689 audio) {
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    static boolean clearNeedsListSync(Audio58689 audio) {
        audio.needsListSync = false;
        return false;
    }

    static AudioCacheStore clearPendingRequest(Audio58689 audio) {
        audio.pendingRequest = null;
        return null;
    }
    
    /**
     * Started while playback is paused and stopped on other states, with the time view made
     * visible again each time it stops.
     */
    ProgressTimer progressTimer = new ProgressTimer(new AltBlinkRunnable(this));
    
    /**
     * Checked in onStart before binding the cache service and cleared in onStop after unbinding.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    ServiceConnection audioCacheConnection = new AltCacheServiceConnection(this);

    /**
     * Posted by updateSeekBar while the service plays.
     */
    Runnable seekBarUpdater = new AltProgressUpdateRunnable(this);

	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The shared helper runs before super finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Maps each control view id to a service intent or to a local change of the playlist or the
     * modes; clicks on other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play first hands the screen's playlist to the service, so pressing play here
                    // switches the service to this list; without a playlist it sends index 0.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    int currentPlaylistIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", currentPlaylistIndex);
                    intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    String intentName = audioService.getPauseAction();
                    Intent intent = new Intent(intentName, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    String intentName = audioService.getStopAction();
                    Intent intent = new Intent(intentName, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing another list, prev and next only move this screen's
                // current index and redraw the rows, without touching playback.
                if (isPlayingPlaylist()) {
                    String intentName = audioService.getPreviousAction();
                    Intent intent = new Intent(intentName, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    String intentName = audioService.getNextAction();
                    Intent intent = new Intent(intentName, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two orders based on the stored preference, not the
                // playlist's own order.
                PlayOrder playlistMode = getPlaylistMode();
                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (repeatMode) {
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
     * The item id is the adapter position set in onCreateContextMenu, and adding listOffset gives
     * the playlist index; the group id selects the action. Each listed group returns true even
     * when a flag or check stops it, so super only sees items with id -1 or unknown groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        if (id != -1) {
            int itemIndex = id + listOffset;

            switch (item.getGroupId()) {
            // Group numbers match the first argument of menu.add in onCreateContextMenu.
            case 1:
            {
                // Set as ringtone
                if (ringtoneEnabled) {
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                result = true;
                break;
            }
            case 2:
            {
                // Set as notification sound
                if (notificationEnabled) {
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                result = true;
                break;
            }
            case 3:
            {
                // Set as Alarm Sound
                if (alarmEnabled) {
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                }
                result = true;
                break;
            }
            case 4:
            {
                // Share
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem mediaFile = playlist.getItem(itemIndex);
                        if (mediaFile != null) {
                            String nowPlayingText = getNowPlayingText(mediaFile);
                            // getNowPlayingText wraps its text in listening_to, so this
                            // program-title fallback applies only if that wrapped text is empty.
                            if (nowPlayingText.length() == 0) {
                                String programTitle = ActivityUtils.getTitle(this, this.currentIndex);
                                programTitle = getString(R.string.listening_to, programTitle);
                                nowPlayingText = programTitle;
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                result = true;
                break;
            }
            case 6:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        pendingTrackInfoItem = selectedItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog step starts the
                        // info task for pendingTrackInfoItem.
                        showDialog(3);
                    }
                }
                result = true;
                break;
            }
            case 11:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                        // The bound cache service is called directly; otherwise an intent starts
                        // it with the same URI. Groups 11 and 12 differ only in the last download
                        // argument and the AUTOPLAY extra, true for 11 and false for 12.
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.getUri(), false, true);
                        } else {
                            String intentName = "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD";
                            Intent cacheIntent = new Intent(intentName, null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
                result = true;
                break;
            }
            case 12:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.getUri(), false, false);
                        } else {
                            String intentName = "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD";
                            Intent cacheIntent = new Intent(intentName, null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                result = true;
                break;
            }
            case 13:
                // Cancelling needs the bound cache service; with the service unbound nothing
                // happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                result = true;
                break;
            case 14:
            {
                // Groups 14 and 15 both play the chosen row, as a plain tap does.
                playTrack(itemIndex);
                result = true;
                break;
            }
            case 15:
            {
                playTrack(itemIndex);
                result = true;
                break;
            }
            case 16:
            {
                // Pause and stop act only on the service's current track, and only when it comes
                // from this playlist; other rows are ignored.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(itemIndex)) {
                        audioService.refresh();
                    	audioService.setAutoPlay(false);
                        String intentName = audioService.getPauseAction();
                        Intent intent = new Intent(intentName, null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                result = true;
                break;
            }
            case 17:
            {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(itemIndex)) {
                        audioService.refresh();
                    	audioService.setAutoPlay(false);
                        String intentName = audioService.getStopAction();
                        Intent intent = new Intent(intentName, null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                result = true;
                break;
            }
            case 18:
            {
                // For the playing row the service seeks to 0 and the cache's stored progress is
                // zeroed. For any other row only the cache progress is zeroed, which needs the
                // bound cache service. The rows are redrawn only when one of these happened.
                if (audioService != null && playlist != null) {
                    boolean resetPlaylist = false;
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(itemIndex)) {
                        // Reset the playlist to the item.
                        audioService.refresh();
                    	audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        resetPlaylist = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                            resetPlaylist = true;
                        }
                    }

                    if (resetPlaylist) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;
            }
            case 19:
            {
                // Deleting uses the bound cache service when there is one, and otherwise a DELETE
                // intent with the URI.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selectedItem.getUri());
                        } else {
                            String intentName = "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE";
                            Intent cacheIntent = new Intent(intentName, null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", selectedItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                result = true;
                break;
            }
            }
        }

        if (!result) {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the control bar, wires click listeners and restores the title and track-info state,
     * then obtains a playlist. If the manager is idle and the tracks are expandable, a load is
     * started and the list fills on the broadcast. If the manager is idle and the tracks are not
     * expandable, the playlist is built from the resource arrays at once. If the manager is busy,
     * the screen waits for its broadcast and shows the spinner while it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// NO_ID leaves the inflated root with whatever id its own layout gives it.
        	stub.setInflatedId(View.NO_ID);
        	View inflatedView = stub.inflate();
        	if (inflatedView != null) {
        		TextView trackTitleTextView = (TextView)inflatedView.findViewById(R.id.track_title);
        		if (trackTitleTextView != null) {
        			try {
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitleTextView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
        		}
        	} else {
        		// If inflation yields nothing, the stub is hidden so it takes no space.
        		stub.setVisibility(View.GONE);
        	}
        }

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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityUtils.setHomeAsUp(actionBar, true, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(actionBar, R.string.Audio58689_activity_title);
        }

        ListView playlistHeaderListView = getListView();
        // Long-pressing a row opens onCreateContextMenu.
        registerForContextMenu(playlistHeaderListView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58689_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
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

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh launch, not a recreation, may auto-play through updateListAdapter.
        needsListSync = (savedInstanceState == null);

        if (!Audio58689_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio58689_track_types, R.array.Audio58689_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day, 24*60*60*1000 = 86,400,000 ms, in normal cases; 0 when the track-info
                // dialog was showing or an item was waiting for info when the activity was
                // recreated.
                long clearOlderThan = (!showingTrackInfo && pendingTrackInfoItem == null) ? (24 * 60 * 60 * 1000L) : 0;
                // Load the playlist
                loadPlaylist(clearOlderThan);
            } else {
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                // Uses the same id string and mode sources as expandPlaylist.
                playlist = playlistBuilder
                        .setId("Audio58689/playlist_448562_257169_58689")
                        .setTracks(this, R.array.Audio58689_track_files, R.array.Audio58689_track_titles, R.array.Audio58689_track_descriptions, R.array.Audio58689_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(playlistHeaderListView);
            }
        } else {
            // On recreation the saved flags are kept; on a fresh start while the manager is busy
            // they are recomputed from the arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio58689_track_types, R.array.Audio58689_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio58689_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AnalyticsHelper.init(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids carry the adapter position and groups carry the action. Track info is offered only
     * when the row has an item, the ringtone entry only when isPhoneIdle holds, and cacheable
     * non-stream tracks get either delete, if a cached file exists, or download. An invalid index
     * adds nothing to the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        int itemIndex = menuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // ContextMenu.NONE is 0, so NONE + 6 is group 6, the track-info case in
                // onContextItemSelected.
                menu.add(ContextMenu.NONE + 6, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(ContextMenu.NONE + 1, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(ContextMenu.NONE + 2, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ContextMenu.NONE + 3, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(ContextMenu.NONE + 4, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
            }
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                if (isCachedFile(this, audioItem.getUri())) {
                    menu.add(ContextMenu.NONE + 19, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_delete_cached);
                } else {
                    menu.add(ContextMenu.NONE + 12, menuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_download);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 is the about dialog, 2 the track-info view and 3 the progress dialog shown
     * while info loads. Managed dialogs are created once and reused, so the content for each
     * showing is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll offset.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alertDialog = builder
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
                    .setOnCancelListener(new DismissResetListener(this))
                    .create();
            dialog = alertDialog;
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnDismissListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built when the menu is created, so its text reflects the
                // track at that moment.
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item appears only for expandable playlists; a spinner request made earlier
        // is replayed now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and drops references, clearing the background image's drawables so
     * they are released along with the view.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it through playTrack.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave result false, so ActivityUtils and super also see them; the repeat
     * items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
        {
            if (audioService != null) {
                String intentName = audioService.getStopAction();
                Intent intent = new Intent(intentName, null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
        }
        case R.id.refresh:
        {
            // Saves the scroll position first so updateListAdapter can restore it once the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            result = true;
            break;
        }
        case R.id.share:
        {
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            result = true;
            break;
        }
        case R.id.shuffle_mode_on:
        {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        }
        case R.id.shuffle_mode_off:
        {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        }
        case R.id.repeat_mode_off:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_single:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_all:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        }
        case R.id.goto_current_track:
        {
            // This item only shows a toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        }

        // Fall back to the options shared by all activities
        if (!result) {
            result = ActivityUtils.handleOptionsItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Runs on every pause, so the scroll position and playback snapshot are stored before the
        // activity may be stopped.
        saveListPosition();
        
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills each field from the trackInfo strings and hides heading, divider and text
     * together when a field is empty; a missing title shows a placeholder instead. Dialog 3 starts
     * the background task that fits the item: RemoteInfoTask for live streams, MetadataTask on an
     * asset descriptor for bundled files, and UrlLoadTask otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only while showingTrackInfo is set and the view was inflated in
            // onCreateDialog.
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackInfoTitleView.setText(trackInfoTitle);
                    } else {
                        trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View trackInfoArtistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistTopLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeadingView != null) {
                        trackInfoArtistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistTopLineView != null) {
                        trackInfoArtistTopLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistTextView != null) {
                        trackInfoArtistTextView.setText(trackInfoArtist);
                        trackInfoArtistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeadingView != null) {
                        trackInfoArtistHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistTopLineView != null) {
                        trackInfoArtistTopLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistTextView != null) {
                        trackInfoArtistTextView.setVisibility(View.GONE);
                    }
                }
                View trackInfoAlbumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumTopLineView = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeadingView != null) {
                        trackInfoAlbumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumTopLineView != null) {
                        trackInfoAlbumTopLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumTextView != null) {
                        trackInfoAlbumTextView.setText(trackInfoAlbum);
                        trackInfoAlbumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeadingView != null) {
                        trackInfoAlbumHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumTopLineView != null) {
                        trackInfoAlbumTopLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumTextView != null) {
                        trackInfoAlbumTextView.setVisibility(View.GONE);
                    }
                }
                View trackInfoYearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearTopLineView = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoYearHeadingView != null) {
                        trackInfoYearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearTopLineView != null) {
                        trackInfoYearTopLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearTextView != null) {
                        trackInfoYearTextView.setText(trackInfoYear);
                        trackInfoYearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeadingView != null) {
                        trackInfoYearHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoYearTopLineView != null) {
                        trackInfoYearTopLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoYearTextView != null) {
                        trackInfoYearTextView.setVisibility(View.GONE);
                    }
                }
                View trackInfoShoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastTopLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeadingView != null) {
                        trackInfoShoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastTopLineView != null) {
                        trackInfoShoutcastTopLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastTextView != null) {
                        trackInfoShoutcastTextView.setText(trackInfoShoutcast);
                        trackInfoShoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeadingView != null) {
                        trackInfoShoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastTopLineView != null) {
                        trackInfoShoutcastTopLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastTextView != null) {
                        trackInfoShoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View trackInfoDescriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionTopLineView = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeadingView != null) {
                        trackInfoDescriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionTopLineView != null) {
                        trackInfoDescriptionTopLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionTextView != null) {
                        trackInfoDescriptionTextView.setText(trackInfoDescription);
                        trackInfoDescriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            // Posted so it runs after the scroll view has laid out the new
                            // description.
                            trackInfoScrollView.post(new ScrollToPositionRunnable(this, trackInfoScrollView));
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeadingView != null) {
                        trackInfoDescriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionTopLineView != null) {
                        trackInfoDescriptionTopLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionTextView != null) {
                        trackInfoDescriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                boolean isStream = audioItem.getType().isLiveStream();
                if (isStream) {
                    // Live stream
                    pendingTrackInfoItem = audioItem;
                    AltStreamMetadataCallback metadataCallback = new AltStreamMetadataCallback(this, audioItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                    // loadTask is kept so onDestroy and the dialog's cancel listener can stop the
                    // request.
                    loadTask = remoteInfoTask;
                    String url = audioItem.getUri();
                    remoteInfoTask.execute(url);
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoSuccessHandler trackInfoSuccessHandler = new TrackInfoSuccessHandler(this, audioItem);
                    boolean isBundledItem = audioItem.isAsset();
                    if (isBundledItem) {
                        // File bundled as an asset
                        MetadataTask metadataTask = new MetadataTask(trackInfoSuccessHandler);
                        loadTask = metadataTask;
                        try {
                            String assetName = audioItem.getUri();
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            // A folder is prefixed to the asset name, so folder "audio" and file
                            // "a.mp3" give "audio/a.mp3"; a null or empty folder uses the name
                            // alone.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetName = audioFolder + "/" + assetName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            AssetFileDescriptor[] params = {afd};
                            metadataTask.execute(params);
                        } catch (IOException e) {
                            // When the asset cannot be opened, no task runs, the pending state is
                            // cleared and PlainTrackInfoRunnable is posted to run after this
                            // callback returns.
                            e.printStackTrace();
                            loadTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                PlainTrackInfoRunnable runnable = new PlainTrackInfoRunnable(this, audioItem);
                                uiHandler.post(runnable);
                            }
                        }
                    } else {
                        // Remote file
                        UrlLoadTask urlLoadTask = new UrlLoadTask(trackInfoSuccessHandler);
                        loadTask = urlLoadTask;
                        String url = audioItem.getUri();
                        urlLoadTask.execute(url);
                    }
                }
            } else {
                // No item to get info for
                if (uiHandler != null) {
                    // With no item to look up, the error runnable is posted instead of starting a
                    // task.
                    Runnable errorRunnable = new TrackInfoErrorRunnable2(this);
                    uiHandler.post(errorRunnable);
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored modes; an unknown
     * repeat value marks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                int selectedId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedMenuItem = shuffleMenu.findItem(selectedId);
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int selectedId;
                switch (repeatMode) {
                default:
                case OFF:
                    selectedId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    selectedId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    selectedId = R.id.repeat_mode_all;
                    break;
                }
                MenuItem selectedMenuItem = repeatMenu.findItem(selectedId);
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, acts on the manager's status when the activity comes back:
     * EXPANDED leads to a new expansion, SAVED to a reload with the one-day limit, and any other
     * status to nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio58689_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long clearOlderThan = (24 * 60 * 60 * 1000L);
                loadPlaylist(clearOlderThan);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list's scroll state is only stashed here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list's saved state is applied once, then dropped so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set just before the activity is recreated for a configuration change; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the track-info data and the refresh flags under the keys that
     * onCreate reads back. The dialog's scroll offset is refreshed only while track info is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Left out when null; getParcelable then returns null in onCreate, which gives the same
        // result.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View svTrackInfo = trackInfoView.findViewById(R.id.scrollview);
                if (svTrackInfo != null) {
                    trackInfoScrollY = svTrackInfo.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the cache service, and binds the audio service only when it is neither connected nor
     * already binding. It registers each of the three receivers once, refreshes the seek bar and
     * starts a cache refresh task. onStop reverses each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActivityUtils.refreshActionBar(getSupportActionBar(), currentIndex);

        playbackType = PodcastPreferences.getPlayerType(this);

        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // serviceBinding stays set until onStop, so a start that follows a pending bind does not
        // bind again.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            String intentName = "com.talnelor.chalisa.sangrah.hindi.app.audio.action.START";
            Intent serviceIntent = new Intent(intentName, null, this, AudioService.class);
            serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio58689$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio58689$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is matched here even though the receiver takes no action for it.
            playlistManagerIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58689.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio58689$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        updateSeekBar();
        // A new task object is created on each start because onStop cancels and drops the previous
        // one.
        cacheRefreshTask = new CacheRefreshTask2();
        cacheRefreshTask.audioActivity = this;
        cacheRefreshTask.execute();
    }

    /**
     * Saves an expandable playlist, then unbinds, unregisters and drops cached views, reversing
     * onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // The manager already saves after it expands, so a save is requested only while it is
            // neither saving nor expanding.
            if (!Audio58689_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }

        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These views are looked up again on the next start.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshPending, so no stale spinner request survives the
        // stop.
        hideRefreshSpinner();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
