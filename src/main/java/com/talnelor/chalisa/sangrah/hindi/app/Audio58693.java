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
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Audio58693 extends SherlockListActivity implements View.OnClickListener {
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    private static final String EXTRA_PLAYLIST_FILENAME =
        "Audio58693_playlist.json";

    private static final String PLAYLIST_NAME =
        "Audio58693/playlist_448562_257169_58693";

    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    // Constants for restoring instance state
    private static final String KEY_INFO_TASK_ITEM = "GettingTrackInfo";
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_TRACK_INFO_DIALOG_ACTIVE =
        "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_IS_PLAYLIST_EXPANDABLE =
        "PlaylistIsExpandable";
    private static final String KEY_NEED_REFRESH_ACTION =
        "NeedRefreshAction";
    private static final String KEY_IS_PROGRESS_ACTION_INDICATED =
        "StartProgressWhenActionReady";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_DESCRIPTION =
        "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST =
        "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";

    // Constants for broadcast messages
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.broadcast.ERROR";

    // Group identifiers for our context menu items
    private static final int RINGTONE_CONTEXT_MENU_ITEM = 1;
    private static final int NOTIFICATION_CONTEXT_MENU_ITEM = 2;
    private static final int ALARM_CONTEXT_MENU_ITEM = 3;
    private static final int SHARE_CONTEXT_MENU_ITEM = 4;
    private static final int TRACK_INFO_CONTEXT_MENU_ITEM = 6;
    private static final int PLAY_AND_CACHE_TRACK_CONTEXT_MENU_ITEM = 11;
    private static final int CACHE_TRACK_CONTEXT_MENU_ITEM = 12;
    private static final int CANCEL_CACHE_TRACK_CONTEXT_MENU_ITEM = 13;
    private static final int PLAY_TRACK_CONTEXT_MENU_ITEM = 14;
    private static final int RESUME_TRACK_CONTEXT_MENU_ITEM = 15;
    private static final int PAUSE_TRACK_CONTEXT_MENU_ITEM = 16;
    private static final int STOP_TRACK_CONTEXT_MENU_ITEM = 17;
    private static final int RESTART_TRACK_CONTEXT_MENU_ITEM = 18;
    private static final int DELETE_CACHED_TRACK_CONTEXT_MENU_ITEM = 19;

    // Identifiers for our dialog operations
    private static final int PLAYLIST_LOAD_ERROR_DIALOG = 0;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    /** The receiver we use to receive events from AudioService */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        /** The activity with which we register */
        final Audio58693 activity;

        /**
         * Creates a new AudioServiceReceiver instance
         *
         * @param activity
         *        The activity in which we use this class
         */
        public AudioServiceReceiver(Audio58693 activity) {
            this.activity = activity;
        } // end AudioServiceReceiver()

        /**
         * {@inheritDoc}
         *
         * @see BroadcastReceiver#onReceive
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped while the audio service is unbound or holds a different
            // playlist, so another playlist's activity never repaints this one's controls.
            if (!this.activity.isPlayingThisPlaylist()) {
                return;
            } // end if playlist is not playing
            if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED"
                .equals(action)) {
                // Get the new state and use it to update the UI
                String state = intent.getStringExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.extra.STATE");
                // The player type extra is read but its value is discarded; this receiver does not
                // act on it.
                intent.getIntExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE",
                    0);
                // PlayerState.valueOf throws if the STATE extra is missing or names no constant,
                // so the service must always send a valid state name.
                PlayerState newState = PlayerState.valueOf(state);

                switch (newState) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(
                                this.activity.audioService.getNowPlayingText());
                        }

                        // The player is preparing, so we show the Pause button
                        this.activity.updatePlayPauseButtons(true);

                        // Both the timer and the time view must exist before the timer is reset
                        // and the view is made visible again.
                        if (this.activity.progressTimer != null
                            && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                        }

                        // Set the timer to zero
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The seek bar reference is cleared in onStop, so it is looked up again
                        // here before it is reset to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar =
                                (SeekBar) this.activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");

                        /*
                         * The player is stopped, so we should show the Play
                         * button.
                         */
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.progressTimer != null
                            && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                        }

                        // A stop clears the title, except when it already shows the "no track"
                        // text, which is kept so that message stays on screen.
                        if ((this.activity.statusText != null)
                            && (!this.activity.statusText
                                .equals(this.activity.getString(R.string.no_track))))
                        {
                            this.activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // updateSeekBar sets the maximum from the new track's duration and queues
                        // the progress runnable, so it runs before the buttons are updated.
                        this.activity.updateSeekBar();

                        /*
                         * The player is playing, so we should show the Pause
                         * button.
                         */
                        this.activity.updatePlayPauseButtons(true);

                        if (this.activity.progressTimer != null
                            && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        /*
                         * The player is paused, so we should show the Play
                         * button.
                         */
                        this.activity.updatePlayPauseButtons(false);
                        // The timer blinks the time label, which keeps the elapsed display where
                        // playback stopped.
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                        }
                        break;

                    default:
                        break;
                }

                // Update the list adapter in case any played/paused track
                // indicators need to change
                BaseAdapter adapter =
                    (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED"
                .equals(action)) {
                // The player's position has changed
                if (this.activity.seekBar != null) {
                    // Find out where the player is
                    final int seekPosition =
                        intent.getIntExtra(
                            "com.talnelor.chalisa.sangrah.hindi.app.extra.SEEK_POSITION",
                            0);

                    // Update the seekbar to reflect the player's position
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormatter
                        .format(seekPosition));
                }
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
                String title =
                    intent.getStringExtra(
                        "com.talnelor.chalisa.sangrah.hindi.app.extra.NOW_PLAYING_TEXT");
                // An empty or missing now-playing text is replaced by the "no track" string so the
                // title view never goes blank for that reason.
                if ((title == null) || (title.length() == 0)) {
                    title = this.activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped, a new non-empty title is blanked unless the
                    // "no track" text is showing, matching how the Stopped state clears the title.
                    if ((this.activity.audioService != null)
                        && (this.activity.audioService.getState() == PlayerState.Stopped)
                        && (this.activity.statusText != null)
                        && (!this.activity.statusText
                            .equals(this.activity.getString(R.string.no_track)))) {
                        title = "";
                    }
                }
                this.activity.setTrackTitle(title);
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED"
                .equals(action)) {
                // The track has changed; nothing to do
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR"
                .equals(action)) {
                // The player encountered an error
                String errorMessage =
                    intent.getStringExtra(
                        "com.talnelor.chalisa.sangrah.hindi.app.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title unchanged.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            } // end if broadcast was a state change, a text change, a
              // position change or an error
        } // end onReceive
    } // end AudioServiceReceiver class

    /** The receiver we use to receive ringtone-related events */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio58693 activity;

        public SetRingtoneReceiver(Audio58693 activity) {
            this.activity = activity;
        }

        /**
         * {@inheritDoc}
         *
         * @see BroadcastReceiver#onReceive
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both ringtone actions are registered in onStart but neither changes the UI.
            if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
                // Nothing to do when a ringtone was set
            } else if ("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR"
                .equals(action)) {
                // Errors are not reported
            }
        } // end onReceive
    } // end SetRingtoneReceiver class

    /** The receiver we use to receive events from the audio cache service */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio58693 activity;

        /**
         * {@inheritDoc}
         *
         * @see BroadcastReceiver#onReceive
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status broadcasts are not handled
            Audio58693 activity = this.activity;
        } // end onReceive()
    } // end AudioCacheServiceReceiver class

    /** The receiver we use to receive playlist manager messages */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio58693 activity;

        public PlaylistManagerReceiver(Audio58693 activity) {
            this.activity = activity;
        }

        /**
         * {@inheritDoc}
         *
         * @see BroadcastReceiver#onReceive
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The loaded and expanded branches follow the same steps; keep them in step when
            // changing either.
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // We managed to load the saved playlist
                boolean playlistWasLoaded =
                    (this.activity.audioService != null)
                        && (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist()
                                .isSamePlaylist(this.activity.playlist));
                // The repeat mode and play order are read from preferences before the new playlist
                // is installed, so the user's choices override whatever was stored in the loaded
                // file.
                RepeatMode existingRepeatMode =
                    this.activity.getRepeatMode();
                PlayOrder existingPlaylistMode =
                    this.activity.getPlaylistMode();

                // The playlist manager hands the result over through a static field, not through
                // the intent; a null result leaves the current playlist untouched.
                Playlist playlist = Audio58693_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.activity.playlist = playlist;

                    this.activity.playlist.setRepeatMode(existingRepeatMode);
                    this.activity.playlist.setPlayOrder(existingPlaylistMode);

                    // applyPlaylistToService moves the service's current track into the new
                    // playlist before the list is rebuilt, so the playing row stays highlighted.
                    this.activity.applyPlaylistToService(this.activity.playlist);

                    // Update the UI
                    this.activity.refreshList(this.activity.getListView());

                    // Restore the shuffle and repeat indicators
                    this.activity.updateShuffleIndicator(this.activity
                        .getPlaylistMode());
                    this.activity.updateRepeatIndicator(this.activity
                        .getRepeatMode());

                    // The loaded playlist is written straight back so the saved copy carries the
                    // restored repeat mode and play order.
                    this.activity.savePlaylist();

                    // Only when the service was playing the old playlist (or none) is it given the
                    // new one; a service playing something else keeps its playlist.
                    if (playlistWasLoaded) {
                        this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }

                    this.activity.updateSeekBar();

                    // If the service is paused on this playlist the timer blinks the time label,
                    // as it does on a pause.
                    boolean playingThisPlaylist =
                        (this.activity.audioService != null)
                            && this.activity.isPlayingThisPlaylist()
                            && (this.activity.audioService.getState() == PlayerState.Paused);
                    if (playingThisPlaylist) {
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                        }
                    } // end if we are playing this playlist, and if it's paused
                } // end if we loaded a playlist
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // Couldn't load from the saved playlist, so expand the
                // playlist from the resources
                this.activity.expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // We managed to expand the playlist
                boolean playlistWasLoaded =
                    (this.activity.audioService != null)
                        && (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist()
                                .isSamePlaylist(this.activity.playlist));
                RepeatMode existingRepeatMode =
                    this.activity.getRepeatMode();
                PlayOrder existingPlaylistMode =
                    this.activity.getPlaylistMode();

                Playlist playlist = Audio58693_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.activity.playlist = playlist;

                    this.activity.playlist.setRepeatMode(existingRepeatMode);
                    this.activity.playlist.setPlayOrder(existingPlaylistMode);

                    this.activity.applyPlaylistToService(this.activity.playlist);

                    // Update the UI
                    this.activity.refreshList(this.activity.getListView());

                    // Restore the shuffle and repeat indicators
                    this.activity.updateShuffleIndicator(this.activity
                        .getPlaylistMode());
                    this.activity.updateRepeatIndicator(this.activity
                        .getRepeatMode());

                    if (playlistWasLoaded) {
                        this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                } // end if we expanded a playlist

                // The progress indicator is hidden even when the manager returned no playlist, so
                // a failed expansion does not leave it spinning.
                this.activity.hideRefreshProgress();
            } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
                // Does nothing
            } else if (BROADCAST_ERROR.equals(action)) {
                // PlaylistStatus.valueOf throws on an unknown name; only an expansion error needs
                // the progress indicator hidden.
                String extra = intent.getStringExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    } // end switch (we can resolve the status or not)
                } // end if the intent has an extra describing the error
            } // end if the broadcast was "playlist saved", "playlist loaded",
              // or "playlist expanded", or if an error occurred
        } // end onReceive()
    } // end PlaylistManagerReceiver class

    /** The default index of the item we've selected in the list */
    int selectedIndex = -1;

    /** The type of player we use to play audio */
    private PlayerType playerType = PlayerType.STREAM;

    /** Decides how the action bar's Home item behaves */
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

    /** The view we use to show the info for a particular track */
    private View trackInfoView;

    /** The name of the track we want to show info for */
    String trackInfoTitle;

    /** The artist who created this track */
    String trackInfoArtist;

    /** The album this track appears on */
    String trackInfoAlbum;

    /** The year this track was made */
    String trackInfoYear;

    /** The Shoutcast track metadata */
    String trackInfoShoutcast;

    /** The description of this track */
    String trackInfoDescription;

    /** The track whose metadata we're trying to get */
    AudioItem pendingTrackInfoItem;

    /** The task we use to get metadata for an audio file */
    ListLoadTask infoTask;

    /** The scroll position to use for the track info dialog's scrollview */
    int trackInfoScrollY;

    /** The current status */
    String statusText;

    /** Whether the activity started without saved state and has not yet shown the list */
    boolean firstLoad;

    /** The refresh action, which is shown if we can expand the playlist */
    private MenuItem refreshMenuItem;

    /** Whether the refresh progress should be shown once the action is ready */
    private boolean refreshInProgress;

    /** The last toast we attempted to show */
    private Toast statusToast = null;

    /** Temporarily saves the state of the list view's selections */
    private Parcelable savedListState;

    /** The playlist shown in this activity */
    Playlist playlist;

    /** The audio cache store in use */
    AudioCacheStore currentTask;

    /** Connection to the audio service */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    /** Connection to the audio cache service */
    ServiceConnection playlistConnection = new CacheServiceConnection6(this);

    /** The SeekBar we drag to move around playback */
    SeekBar seekBar;

    /** The TextView we use to show the current time */
    TextView currentTimeView;

    /** The TextView we use to show the total time */
    private TextView totalTimeView;

    /** The TextView we use to show the track title */
    private TextView trackTitleView;

    /** The timer that shows the playback progress */
    ProgressTimer progressTimer =
        new ProgressTimer(new VisibilityToggleRunnable(this));

    /** A background task that is cancelled when the activity stops */
    private CacheStatusTaskAlt loadTask;

    /** The ImageView in which we show our background image */
    private ImageView backgroundImage;

    /** The Play button */
    private ImageButton playButton;

    /** The Pause button */
    private ImageButton pauseButton;

    /** Our Handler used to execute operations on the main thread */
    private final Handler handler = new Handler();

    /** The last rotation we've applied to the UI */
    private int lastRotation = -1;

    /** The index of the first visible item in the playlist */
    private int playlistOffset;

    /** The receiver we use for communicating with AudioService */
    private AudioServiceReceiver audioServiceReceiver;

    /** The receiver we use for communicating with SetRingtoneService */
    private SetRingtoneReceiver setRingtoneReceiver;

    /** The receiver we use for communicating with the playlist manager */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /** The service we use for playing media in this activity */
    AudioService audioService;

    /** The service we use for caching audio files */
    AudioCacheService audioCacheService;

    /** Whether the audio service is bound */
    boolean serviceBound = false;

    /** Whether a pending bind request to the service exists */
    private boolean bindRequested = false;

    /** Whether the user has requested music playback yet */
    boolean playbackRequested = false;

    /** Whether we're showing the track info dialog */
    boolean showingTrackInfo;

    /** Whether the user can expand the playlist in this activity */
    private boolean playlistIsExpandable;

    /** Whether we should show or hide the refresh action */
    private boolean needRefreshAction;

    /** Whether we are bound to the audio cache service */
    boolean audioCacheBound;

    /** Whether caching is enabled */
    private static boolean cachingEnabled = true;

    /** Whether this activity is about to be saved */
    private boolean retainingConfiguration;

    /** Whether to show the Ringtone item on the context menu */
    private boolean ringtoneEnabled = true;

    /** Whether to show the Notification Sound item on the context menu */
    private boolean notificationSoundEnabled = true;

    /** Whether to show the Alarm Sound item on the context menu */
    private boolean alarmSoundEnabled = true;

    /** Whether to show the Share item on the context menu */
    private boolean shareEnabled = true;

    /** Whether to show the share action */
    private boolean shareActionEnabled = true;

    /** The Runnable we use with our Handler to move the seekbar */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);

    /** Returns a description of the specified AudioItem */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            // A null or empty title skips the artist/album/genre suffix and the showsUri suffix
            // entirely.
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String genre = item.getGenre();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;

                // For example, artist "A" with genre "G" but no album gives "Title (A, G)".
                if (hasArtist || hasAlbum || hasGenre) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }

                        if (hasGenre) {
                            description += ", " + genre;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasGenre) {
                            description += ", " + genre;
                        }
                    } else if (hasGenre) {
                        description += genre;
                    }

                    description += ")";
                }

                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += item.getUri();
                }
            }
        }

        // The result is always wrapped in the listening_to format, so an item with no title and no
        // URI still yields a non-empty message.
        description =
            getString(R.string.listening_to, new Object[] { description });
        return description;
    } // end describeItem()

    /**
     * Sets the specified track as the specified type of ringtone
     *
     * @param trackIndex
     *        The index of the desired track
     * @param ringtoneType
     *        The type of ringtone to set (ringtone, notification sound, or
     *        alarm sound)
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // External storage must be mounted; the ringtone service is never started otherwise.
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                } // end if we selected a valid index

                if (audioItem != null) {
                    // Live streams have no fixed file to copy, so they cannot become a ringtone,
                    // notification or alarm sound.
                    if (audioItem.getType().isLiveStream()) {
                        /*
                         * This is a live stream, so it's impossible to set
                         * it as a ringtone.
                         */
                        Toast
                            .makeText(
                                Audio58693.this,
                                getString(R.string.unable_to_set_live_stream,
                                    getTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are still allowed on such devices.
                        if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            // Devices without telephony can't take a ringtone
                            Toast
                                .makeText(
                                    Audio58693.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent =
                                new Intent(
                                    Audio58693.this,
                                    SetRingtoneService.class);
                            intent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            // The audio folder lets the ringtone service locate the track's file
                            // within the playlist's folder.
                            intent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER",
                                    this.playlist.getFolder());
                            intent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        } // end if this is a device without telephony or not
                    } // end if this is a streaming file
                } else {
                    Toast
                        .makeText(
                            Audio58693.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } // end if we have a track or not
            } else {
                Toast.makeText(Audio58693.this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            } // end if we have a playlist loaded or not
        } else {
            Toast
                .makeText(
                    Audio58693.this,
                    getString(R.string.unable_to_set_no_external_storage,
                        getTypeName(ringtoneType)), Toast.LENGTH_LONG)
                .show();
        } // end if external storage is available or not
    } // end setAsRingtone()

    /**
     * The offset is sent as the maximum age in milliseconds of a saved playlist the manager may
     * load; 0 is sent when a track info dialog is being restored, otherwise one day.
     */
    private void loadPlaylist(long offset) {
        Intent intent =
            new Intent(
                "com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.action.LOAD",
                null, this, Audio58693_PlaylistManager.class);
        final String extraFilename =
            "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME";
        intent.putExtra(extraFilename, Audio58693.EXTRA_PLAYLIST_FILENAME);
        final String extraMax =
            "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS";
        intent.putExtra(extraMax, offset);
        startService(intent);
    } // end loadPlaylist()

    /** Refreshes the UI after the playlist is expanded or loaded */
    void refreshList(ListView listView) {
        if (listView == null) {
            return;
        }

        // Initialize the list if necessary
        final ListAdapter adapter = getListAdapter();
        // The first call creates the adapter; later calls only swap the playlist into the existing
        // one, which must be a PlaylistAdapter.
        if (adapter == null) {
            /*
             * Create a new PlaylistAdapter instance to show and manage our
             * track list
             */
            setListAdapter(new PlaylistAdapter(this, this.playlist,
                R.layout.audio_list_row_audio58693));
        } else {
            final PlaylistAdapter playlistAdapter =
                (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        } // end if there is no existing list adapter, or if we need to
          // refresh it

        // Restore the scroll position
        SharedPreferences playerState = getPreferences(Context.MODE_PRIVATE);
        if (playerState != null) {
            int index = playerState.getInt(KEY_LIST_INDEX, 0);
            int top = playerState.getInt(KEY_LIST_TOP, 0);
            getListView().setSelectionFromTop(index, top);
        }

        // On the first load, start playback if the service asks for it
        if (this.firstLoad && this.playlist != null && this.audioService != null) {
            boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // A pending auto-play is skipped when the service already holds this playlist, so
            // returning to the screen does not restart the track.
            if (this.audioService.isAutoPlayPending()
                || (this.audioService.isActive() && !isCurrentPlaylist))
            {
                // Play the first track
                playTrack(0);
            }

            this.firstLoad = false;
        }
    } // end refreshList()

    /** Hands the given playlist to the audio service, keeping its current track */
    private void applyPlaylistToService(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                // When the service's playlist does not match the shown one, the current index is
                // recalculated against the new playlist.
                if (!currentPlaylist.isIdentical(this.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(playlist)) {
                        // The service holds a different playlist
                        return;
                    }

                    // Find out what track should be active next
                    int newIndex = currentPlaylist.getCurrentIndex();
                    // The service's stored index is trusted only if it still points at the item
                    // the service is playing.
                    if (newIndex == -1
                        || !AudioItem.isSame(
                            currentPlaylist.getItem(newIndex),
                            this.audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            // The item is looked up by identity first, then by URI; if both fail
                            // the index stays -1 and the new playlist's current index is not
                            // changed.
                            newIndex = playlist.indexOf(audioItem);
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }

                // Carry over the player's state
                playlist.setPlayerState(this.audioService.getState());
            }
            // Reached when the service had no playlist as well, in which case the new playlist is
            // handed over without any index mapping.
            this.audioService.setPlaylist(playlist);
            this.audioService.refresh();
        }
    } // end applyPlaylistToService()

    /** Makes the play order change indicator show the specified play order */
    private void updateShuffleIndicator(PlayOrder playMode) {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playMode) {
                case SEQUENTIAL:
                    indicator
                        .setImageDrawable(getResources()
                            .getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator
                        .setImageDrawable(getResources()
                            .getDrawable(
                                R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator
                        .setImageDrawable(getResources()
                            .getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    } // end updateShuffleIndicator()

    /**
     * Changes the play order
     *
     * @param mode
     *        The desired play order
     * @param message
     *        A message indicating the new shuffle mode or null to show none
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        // Set the local play order
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            // Shuffling happens only when turning shuffle on; switching back to sequential keeps
            // the items in their shuffled order unless the playlist restores it.
            if (mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        // Set the service's play order
        Playlist audioPlaylist =
            this.audioService != null ? this.audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            // The service's playlist is reshuffled only if its order differs from the local one,
            // so a shared playlist object is not shuffled twice.
            if (mode == PlayOrder.SHUFFLE
                && (this.playlist == null || !audioPlaylist
                    .hasSameOrder(this.playlist)))
            {
                audioPlaylist.shuffle();
            }
        }

        // Update the indicator
        updateShuffleIndicator(mode);

        // Store the play order in the preferences
        SharedPreferences preferences =
            getSharedPreferences(
                "com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // The play order is stored by enum name; getPlaylistMode reads it back with valueOf,
            // so renaming a PlayOrder constant breaks stored preferences.
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // Show a message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setPlaylistMode()

    /** Makes the repeat mode indicator show the specified repeat mode */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    } // end updateRepeatIndicator()

    /**
     * Changes the repeat mode
     *
     * @param mode
     *        The desired repeat mode
     * @param message
     *        A message indicating the new repeat mode or null to show none
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Set the service's repeat mode
        if (this.audioService != null) {
            // The service is updated before the local playlist so playback picks up the new mode
            // even if this activity has no playlist.
            this.audioService.setRepeatMode(mode);
        }

        // Set the local repeat mode
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        // Update the indicator
        updateRepeatIndicator(mode);

        // Store the repeat mode in the preferences
        SharedPreferences preferences =
            getSharedPreferences(
                "com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name; getRepeatMode parses it with valueOf, so renaming a
                // RepeatMode constant breaks stored preferences.
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        // Show a message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setRepeatMode()

    /**
     * Displays a message to the user as a Toast, or updates an existing Toast
     *
     * @param message
     *        The message to show
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is reused so rapid taps replace the message instead of queueing
            // several toasts.
            if (this.statusToast == null) {
                // Creates an empty Toast which is reused for later messages
                this.statusToast =
                    Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        } // end if we were given a message or not
    } // end showToast()

    /** Toggles the Play and Pause buttons */
    private void updatePlayPauseButtons(boolean playing) {
        /*
         * We should only show the Pause button if the service is playing,
         * and if it's playing from this playlist
         */
        boolean showPause = playing && this.isPlayingThisPlaylist();

        // Update the Play button
        if (this.playButton == null) {
            this.playButton =
                (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            } // end if we should hide the button
        } // end if we have a reference to the Play button

        // Update the Pause button
        if (this.pauseButton == null) {
            this.pauseButton =
                (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            } // end if we should hide the button
        } // end if we have a reference to the Pause button
    } // end updatePlayPauseButtons

    /** Returns whether the audio file at the given URI is in the cache */
    boolean isTrackCached(String uri) {
        // A null cache service, or a null or empty URI, counts as not cached.
        return this.audioCacheService != null && uri != null && uri.length() > 0
            && new File(this.audioCacheService.getFilePath(uri)).exists();
    } // end isTrackCached()

    /**
     * Plays the track at the given index
     *
     * @param trackIndex
     *        The index of the track to play
     */
    private void playTrack(int trackIndex) {
        // The index is set on the playlist first so the service starts from this track once the
        // playlist is handed over.
        if (this.playlist != null) {
            // Select the track
            this.playlist.setCurrentIndex(trackIndex);
        }

        // The adapter must already exist; the index is the absolute playlist index, while the
        // adapter is indexed from 0.
        AudioItem selectedItem =
            (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (selectedItem != null && this.audioService != null) {
            // Play the selected track
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Each explicit play turns indefinite playback off.
            this.audioService.setAutoPlay(false);
            Intent audioIntent =
                new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            audioIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX",
                    trackIndex);

            // Start the AudioService instance
            this.startService(audioIntent);
            // Clearing the cached title view forces the next setTrackTitle to look it up again.
            this.trackTitleView = null;

            // The first play after start binds to the service so the UI can follow it; once bound,
            // only the seek bar needs refreshing.
            if (!this.serviceBound) {
                // Bind to the service so we can update the UI
                this.bindRequested = true;
                this.bindService(audioIntent, this.audioConnection,
                    Context.BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            } // end if the service has already been bound to the UI or not
        } // end if the selected object is a track or not
    } // end playTrack()

    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            // Initialize our variable
            this.totalTimeView = (TextView) this.findViewById(
                R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        } // end if we have a reference to the TextView
    } // end setTotalTime()

    /** Returns the type name with the specified ID */
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            // Only the three RingtoneManager types are accepted; any other value throws.
            default:
                throw new IllegalArgumentException(
                    "Invalid type: " + type);
        } // end switch (which type we're using)

        return name;
    } // end getTypeName()

    /** Sets the current time in the player UI */
    void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            // Initialize our variable
            final TextView timeView = (TextView) findViewById(
                R.id.time_current);
            this.currentTimeView = timeView;
        }
        if (this.currentTimeView != null) {
            // Update the TextView
            this.currentTimeView.setText(currentTime);
        } // end if we have a reference to the TextView
    } // end setCurrentTime()

    /** Sets the title of the selected track */
    final void setTrackTitle(String trackTitle) {
        // statusText is set even when the view is missing, so it is still saved in
        // onSaveInstanceState and compared against "no track" by the receivers.
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            // Initialize our variable
            final TextView titleView = (TextView) findViewById(
                R.id.track_title);
            this.trackTitleView = titleView;
        }
        if (this.trackTitleView != null) {
            // Update the TextView
            this.trackTitleView.setText(trackTitle);
        } // end if we have a reference to the TextView
    } // end setTrackTitle()

    /** Expands the playlist from the track resources */
    final void expandPlaylist() {
        Intent expandIntent =
            new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio58693_PlaylistManager.class);

        // The new playlist has no tracks yet; the manager fills it from the resource arrays passed
        // below and answers with an expanded broadcast.
        Playlist newPlaylist =
            new PlaylistBuilder(this)
                .setId(Audio58693.PLAYLIST_NAME)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
            // The manager reads the playlist from this static field, so it must be set before the
            // service is started.
            Audio58693_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio58693_track_files);
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio58693_track_titles);
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio58693_track_descriptions);
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio58693_track_types);
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
                    Audio58693.EXTRA_PLAYLIST_FILENAME);
            // Saving after expanding means the next start can load the file instead of expanding
            // again.
            expandIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            this.showRefreshProgress();
        } else {
            // When no playlist can be built, the list is still refreshed so it reflects the
            // current (possibly null) playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            this.refreshList(getListView());
        }
    } // end expandPlaylist()

    /** Returns a repeat mode that the user has requested */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences preferences =
            getSharedPreferences(
                "com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // RepeatMode.valueOf throws if the stored string names no constant; the default of OFF
            // applies only when nothing is stored.
            repeatMode =
                RepeatMode.valueOf(preferences.getString(
                    PREF_REPEAT_MODE, RepeatMode.OFF.name()));
        }

        // This fallback is reached only when the preferences object is null.
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    } // end getRepeatMode()

    /** Returns a play order that the user has requested */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;

        SharedPreferences preferences =
            this.getSharedPreferences(
                "com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // PlayOrder.valueOf throws if the stored string names no constant; SEQUENTIAL is used
            // only when nothing is stored.
            playOrder =
                PlayOrder.valueOf(preferences.getString(
                    PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        // This fallback is reached only when the preferences object is null.
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    } // end getPlaylistMode()

    /** Saves the state of the track list */
    private void saveListState() {
        // Save the scroll position
        int firstItemPosition =
            getListView().getFirstVisiblePosition();
        // The top offset of the first visible row lets the list be restored mid-row, not just to
        // the row's start; with no rows it is 0.
        View firstItemLabel = getListView().getChildAt(0);
        int firstItemTop =
            firstItemLabel == null ? 0 : firstItemLabel.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, firstItemPosition);
                editor.putInt(KEY_LIST_TOP, firstItemTop);
                if (this.playlist != null) {
                    // The player state and current index are stored with the scroll position; the
                    // player state must be non-null here since name() is called on it.
                    editor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    } // end saveListState()

    /**
     * Determines whether we are playing this playlist or not
     *
     * @return True if the audio service is playing this playlist (*not*
     *         necessarily the current track), or False if it's not
     */
    final boolean isPlayingThisPlaylist() {
        // Compares by source, so a reloaded or re-expanded copy of the same playlist still counts
        // as the one playing.
        return (this.audioService != null)
            && (this.playlist != null)
            && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    } // end isPlayingThisPlaylist()

    /**
     * Determines whether the device can make phone calls
     *
     * @return True if the phone type is not <code>PHONE_TYPE_NONE</code>, or
     *         False if it is
     *
     * @see TelephonyManager
     */
    private boolean isPhone() {
        TelephonyManager manager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager is treated as a phone, so the ringtone option stays available
        // in that case.
        return (manager == null)
            || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    } // end isPhone()

    /**
     * Creates the share intent
     */
    private Intent createShareIntent() {
        // Determine what the user is listening to
        String message = "";
        // The service's now-playing text is preferred; failing that the playlist's current item is
        // described; failing both, the activity title is used.
        if (this.audioService != null && this.audioService.isPrepared())
        {
            final String title = this.audioService.getNowPlayingText();
            // The "no track" placeholder is not shared as if it were a title.
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track)))
            {
                message =
                    getString(R.string.listening_to, new Object[] { title });
            }

            final AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (message.length() > 0) {
                    message += " ";
                }

                message += audioItem.getUri();
            }
        } else if (this.playlist != null
            && this.playlist.getCurrentIndex() != -1)
        {
            message = this.describeItem(this.playlist.getCurrentItem());
        } // end if we are playing
        if (message.length() == 0) {
            CharSequence title =
                ActivityUtils.getTitle(this, this.selectedIndex);
            message =
                getString(R.string.listening_to, new Object[] { title });
        }

        // Create an intent for sending the message
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    } // end createShareIntent()

    /** Indicates work is occurring by showing a progress indicator */
    private void showRefreshProgress() {
        // When the menu is not built yet, the request is remembered and onCreateOptionsMenu shows
        // the indicator once the refresh item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    } // end showRefreshProgress()

    /** Hides the progress indicator */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        // The flag is cleared even with no menu item, so a pending indicator is not shown later.
        refreshInProgress = false;
    } // end hideRefreshProgress()

    /** Sets up the seekbar to reflect the audio service's state */
    final void updateSeekBar() {
        /*
         * Find the SeekBar, and if we can, set up its UI. If we can't,
         * disable it so the user can't move it around without an audio
         * service in place.
         */
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist())
            {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    // Set the maximum time based on the track's length
                    this.seekBar.setMax(this.audioService.getDuration());

                    // The title is filled in only when the view reference was cleared, so a title
                    // set by a broadcast is not overwritten.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    // Update the current time
                    int currentPosition = this.audioService.getPosition();
                    // -1 means the service has no position, shown as 0:00.
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        this.setCurrentTime(TimeFormatter
                            .format(currentPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    // Update the total time
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    // The progress runnable is queued one second out and only while playing, so a
                    // paused track does not keep posting updates.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                } // end if the audio service has a track loaded or not

                // Set up a listener that seeks to a new position if it changes
                this.seekBar
                    .setOnSeekBarChangeListener(new SeekBarListener3(this));

                // Show the Play or Pause button as necessary
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                /*
                 * Ensure that the user doesn't try to move around the seekbar
                 * while this playlist isn't playing
                 */
                this.seekBar.setEnabled(false);
            }
        } // end if the seekbar was successfully found or not
    } // end updateSeekBar()

    /** Asks the playlist manager to save the playlist */
    final void savePlaylist() {
        Intent saveIntent =
            new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58693.PlaylistManager.action.SAVE",
                null, this, Audio58693_PlaylistManager.class);
        saveIntent
            .putExtra(
                "com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
                Audio58693.EXTRA_PLAYLIST_FILENAME);
        // The manager reads the playlist from this static field, so it is set before the service
        // starts.
        Audio58693_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    } // end savePlaylist()

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    } // end onActivityResult()

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    } // end onBackPressed()

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Playing from the Play button hands this activity's playlist to the service,
                // replacing whatever it was playing.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();

                    Intent playIntent =
                        new Intent(this.audioService.getPlayAction(), null,
                            this, this.audioService.getClass());
                    playIntent
                        .putExtra(
                            "com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX",
                            this.playlist != null ?
                                this.playlist.getCurrentIndex() : 0);
                    playIntent
                        .putExtra(
                            "com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE",
                            0);

                    this.startService(playIntent);
                } // end if we have a service instance
            } else if (id == R.id.pause) {
                // Pause the track
                if (this.audioService != null) {
                    Intent pauseIntent =
                        new Intent(this.audioService.getPauseAction(),
                            null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(
                        this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // While this playlist is playing, Previous and Next go to the service; otherwise
                // they only move the selection locally.
                if (this.isPlayingThisPlaylist()) {
                    Intent prevIntent =
                        new Intent(this.audioService.getPreviousAction(),
                            null, this, this.audioService.getClass());
                    this.startService(prevIntent);
                } else if (this.playlist != null) {
                    // Select the previous track
                    this.playlist.previous();

                    // Notify the list adapter of the new track
                    final BaseAdapter adapter =
                        (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                } // end if we are playing from this playlist or not
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent nextIntent =
                        new Intent(this.audioService.getNextAction(),
                            null, this, this.audioService.getClass());
                    this.startService(nextIntent);
                } else if (this.playlist != null) {
                    // Select the next track
                    this.playlist.next(AdvanceMode.MANUAL);

                    // Notify the list adapter of the new track
                    final BaseAdapter adapter =
                        (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                } // end if we are playing from this playlist or not
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playMode = this.getPlaylistMode();
                // Any order other than SEQUENTIAL is treated as shuffle on and toggles back to
                // sequential.
                if (playMode == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                } // end if shuffle is on or off
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                switch (mode) {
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

                    default:
                        break;
                } // end switch (the value we retrieved is valid or not)
            } // end if we selected one of the player controls
        } // end if View isn't null
    } // end onClick()

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemSelected;

        // The item id carries the row position set in onCreateContextMenu; the offset turns it
        // into a playlist index.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += this.playlistOffset;

            // Handle the specified option
            switch (item.getGroupId()) {
                case RINGTONE_CONTEXT_MENU_ITEM:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION_CONTEXT_MENU_ITEM:
                    if (this.notificationSoundEnabled) {
                        this.setAsRingtone(trackIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_CONTEXT_MENU_ITEM:
                    if (this.alarmSoundEnabled) {
                        this.setAsRingtone(trackIndex,
                            RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case SHARE_CONTEXT_MENU_ITEM:
                    if (this.shareEnabled) {
                        Intent shareIntent;
                        if (this.playlist != null) {
                            // Send the item at the indicated index
                            AudioItem audioItem = this.playlist
                                .getItem(trackIndex);
                            if (audioItem != null) {
                                // Create a message
                                String message =
                                    this.describeItem(audioItem);
                                if (message.length() == 0) {
                                    CharSequence title =
                                        ActivityUtils.getTitle(
                                            this,
                                            this.selectedIndex);
                                    message =
                                        getString(
                                            R.string.listening_to,
                                            new Object[] { title });
                                }

                                // Create an intent for sharing the message
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    message);
                            } else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        } // end if we have a playlist or not

                        // Send the intent we created earlier
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    } // end if the Share item is enabled
                    break;

                case TRACK_INFO_CONTEXT_MENU_ITEM:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist
                            .getItem(trackIndex);
                        if (audioItem != null) {
                            // The live-stream check is evaluated here but its result is not used;
                            // onPrepareDialog makes the same check to pick the task.
                            audioItem.getType().isLiveStream();
                            // Show the progress dialog while we get the info
                            this.pendingTrackInfoItem = audioItem;
                            this.showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case PLAY_AND_CACHE_TRACK_CONTEXT_MENU_ITEM:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist
                            .getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                            // With the cache service bound, it is called directly and the switch
                            // ends; otherwise a download intent starts the service.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(
                                    audioItem.getUri(),
                                    false, true);
                                // break leaves the switch, so itemSelected is still set to true
                                // below.
                                break;
                            }
                            Intent predownloadIntent =
                                new Intent(
                                    "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            predownloadIntent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI",
                                    audioItem.getUri());
                            predownloadIntent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY",
                                    true);
                            startService(predownloadIntent);
                        }
                    }
                    break;

                case CACHE_TRACK_CONTEXT_MENU_ITEM:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist
                            .getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(
                                    audioItem.getUri(),
                                    false, false);
                                break;
                            }
                            Intent predownloadIntent =
                                new Intent(
                                    "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            predownloadIntent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI",
                                    audioItem.getUri());
                            predownloadIntent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY",
                                    false);
                            startService(predownloadIntent);
                        }
                    }
                    break;

                case CANCEL_CACHE_TRACK_CONTEXT_MENU_ITEM:
                    if (this.playlist != null
                        && this.audioCacheService != null)
                    {
                        AudioItem audioItem = this.playlist
                            .getItem(trackIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem
                                .getUri());
                        }
                    }
                    break;

                case PLAY_TRACK_CONTEXT_MENU_ITEM:
                    this.playTrack(trackIndex);
                    break;

                case RESUME_TRACK_CONTEXT_MENU_ITEM:
                    this.playTrack(trackIndex);
                    break;

                case PAUSE_TRACK_CONTEXT_MENU_ITEM:
                    // Pause and stop act only when the service plays this playlist and the chosen
                    // row is its current track.
                    if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);

                        // Issue the Pause action
                        Intent pauseIntent =
                            new Intent(this.audioService.getPauseAction(),
                                null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;

                case STOP_TRACK_CONTEXT_MENU_ITEM:
                    if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);

                        // Issue the Stop action
                        Intent stopIntent =
                            new Intent(this.audioService.getStopAction(),
                                null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;

                case RESTART_TRACK_CONTEXT_MENU_ITEM:
                    // Restart the audio
                    if (this.audioService != null && this.playlist != null) {
                        boolean listIsUpdated;
                        // For the playing track the service seeks to 0 and the cached position is
                        // reset; for any other track only the cached position is reset.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(
                                    this.playlist.getItemUri(trackIndex), 0);
                            }
                            listIsUpdated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(
                                this.playlist.getItemUri(trackIndex), 0);
                            listIsUpdated = true;
                        } else {
                            // Without a cache service nothing was reset for a non-playing track,
                            // so the list is not redrawn.
                            listIsUpdated = false;
                        }

                        if (listIsUpdated) {
                            BaseAdapter adapter =
                                (BaseAdapter) this
                                    .getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case DELETE_CACHED_TRACK_CONTEXT_MENU_ITEM:
                    // Delete the audio file for this item
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist
                            .getItem(trackIndex);
                        if (audioItem != null) {
                            // The bound cache service deletes directly; otherwise a delete intent
                            // starts it.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(audioItem
                                    .getUri());
                                break;
                            }
                            Intent deleteIntent =
                                new Intent(
                                    "com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent
                                .putExtra(
                                    "com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            } // end switch (we can handle this item)

            itemSelected = true;
        } // end if the item we received is valid
        else {
            itemSelected = super.onContextItemSelected(item);
        }

        return itemSelected;
    } // end onContextItemSelected()

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTrackInfoDialog = false;

        // Initialize the activity's UI
        setContentView(R.layout.audio_list);

        // Initialize the player UI
        final ViewStub playbackControls = (ViewStub) findViewById(R.id.music_controls);
        if(playbackControls != null) {
            playbackControls.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own id.
            playbackControls.setInflatedId(-1);
            final View controlsView = playbackControls.inflate();
            if(controlsView == null) {
                playbackControls.setVisibility(View.GONE);
            } else {
                final TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if(trackTitleView != null) {
                    try {
                        // A parse failure leaves the default text colour.
                        final int trackTitleColor = ColorParser.parseColor("#bebebe");
                        trackTitleView.setTextColor(trackTitleColor);
                    } catch(final IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton =
                (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton =
                (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton =
            (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton =
            (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox =
            this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox =
            this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar, true,
                Audio58693.homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.setTitle(actionBar,
                R.string.Audio58693_activity_title);
        } // end if we have an action bar

        // Initialize the list view
        final ListView listView = this.getListView();

        /*
         * Set this activity to show a context menu when the user touches
         * and holds a track
         */
        this.registerForContextMenu(listView);

        // Set the background image
        this.backgroundImage = (ImageView) this
            .findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(
                this.backgroundImage,
                this.getResources(),
                R.drawable.audio58693_background_image);
        } // end if the background image exists

        // This call changes the background color to a translucent dark gray
        View backgroundFrosting =
            this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        // Restore the state of the player
        if (savedInstanceState != null) {
            // Are we showing the track info dialog?
            this.showingTrackInfo = savedInstanceState.getBoolean(
                KEY_TRACK_INFO_DIALOG_ACTIVE);

            /*
             * Are we getting metadata for a file? We use the presence
             * of an AudioItem instance to indicate we need to re-show
             * the progress dialog
             */
            this.pendingTrackInfoItem =
                (AudioItem) savedInstanceState.getParcelable(
                    KEY_INFO_TASK_ITEM);
            // A saved pending item means the "getting track info" dialog was open and its lookup
            // must be run again.
            if (this.pendingTrackInfoItem != null) {
                showTrackInfoDialog = true;
            } // end if we need to re-show the progress dialog

            // Restore the dialog state variables
            this.trackInfoTitle =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_TITLE);
            this.trackInfoAlbum =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_ALBUM);
            this.trackInfoArtist =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_ARTIST);
            this.trackInfoYear =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_YEAR);
            this.trackInfoShoutcast =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription =
                savedInstanceState
                    .getString(KEY_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY =
                savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

            this.statusText =
                savedInstanceState.getString(KEY_STATUS_TEXT);
            // Restoring the title before the playlist loads keeps the last status visible while
            // loading.
            if (statusText != null)
                setTrackTitle(statusText);

            this.refreshInProgress =
                savedInstanceState
                    .getBoolean(KEY_IS_PROGRESS_ACTION_INDICATED);
            this.needRefreshAction =
                savedInstanceState
                    .getBoolean(KEY_NEED_REFRESH_ACTION);
            this.playlistIsExpandable =
                savedInstanceState
                    .getBoolean(KEY_IS_PLAYLIST_EXPANDABLE);
        } // end if we have saved instance state

        // If we don't have a playlist yet, let's make one
        this.firstLoad = savedInstanceState == null;
        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist.
        if (!Audio58693_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable =
                Playlist.isExpandable(this,
                    R.array.Audio58693_track_types,
                    R.array.Audio58693_track_files);
            // A non-expandable playlist is built synchronously from the resource arrays and shown
            // at once.
            if (!this.playlistIsExpandable) {
                // Build the playlist from the static track arrays
                this.playlist =
                    new PlaylistBuilder(this)
                        .setId(Audio58693.PLAYLIST_NAME)
                        .setTracks(
                            this,
                            R.array.Audio58693_track_files,
                            R.array.Audio58693_track_titles,
                            R.array.Audio58693_track_descriptions,
                            R.array.Audio58693_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName()).build();
                refreshList(listView);
            } else {
                // Show the refresh action
                this.needRefreshAction = true;

                /*
                 * Load the saved playlist; it may be up to a day old unless
                 * a track info dialog is being restored
                 */
                this.loadPlaylist(this.showingTrackInfo
                    || showTrackInfoDialog ?
                    0 : DateUtils.DAY_IN_MILLIS);
            } // end if the playlist is expandable or not
        } else {
            // After a configuration change these flags were already restored from the saved state.
            if (savedInstanceState == null) {
                this.playlistIsExpandable =
                    Playlist.isExpandable(this,
                        R.array.Audio58693_track_types,
                        R.array.Audio58693_track_files);
                this.needRefreshAction = playlistIsExpandable;
            }

            // An expansion still running from before is shown with the progress indicator.
            if (Audio58693_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } // end if we need to load or expand the playlist, or if we're
          // already doing such

        // Make the volume buttons control media volume
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);

        // Find out what rotation we're using now
        final Display display = ((WindowManager) this
            .getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        } // end if we have a display
    } // end onCreate()

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        /*
         * Only show the context menu if the selected index is within the
         * range of playlist items
         */
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The adapter position is shifted by the offset to reach the playlist item.
        int itemIndex = info.position + this.playlistOffset;
        if (this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            /*
             * Update the menu header to identify the selected track,
             * or show a generic title if we can't get one
             */
            AudioItem audioItem = this.playlist
                .getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Menu item ids carry the unshifted row position; onContextItemSelected adds the
                // offset back.
                menu.add(Audio58693.TRACK_INFO_CONTEXT_MENU_ITEM,
                    info.position, ContextMenu.NONE,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } // end if we were able to get the track or not

            /*
             * Don't show the Ringtone item if it is disabled
             * or the device has no telephony
             */
            if (this.ringtoneEnabled && this.isPhone())
            {
                menu.add(Audio58693.RINGTONE_CONTEXT_MENU_ITEM,
                    info.position, ContextMenu.NONE,
                    R.string.audio_context_menu_ringtone);
            } // end if the Ringtone item is enabled

            // Don't show the Notification Sound item if it is disabled
            if (this.notificationSoundEnabled) {
                menu.add(NOTIFICATION_CONTEXT_MENU_ITEM,
                    info.position, ContextMenu.NONE,
                    R.string.audio_context_menu_notification_sound);
            }

            // Don't show the Alarm Sound item if it is disabled
            if (this.alarmSoundEnabled) {
                menu.add(Audio58693.ALARM_CONTEXT_MENU_ITEM,
                    info.position, ContextMenu.NONE,
                    R.string.audio_context_menu_alarm_sound);
            }

            // Don't show the Share item if it is disabled
            if (this.shareEnabled)
            {
                menu.add(Audio58693.SHARE_CONTEXT_MENU_ITEM,
                    info.position,
                    ContextMenu.NONE, R.string.audio_context_menu_share);
            }

            // A track with a URL is offered for download into the cache, or for deletion once
            // it is cached.
            if (audioItem != null && audioItem.isCacheable()
                && !audioItem.getType().isLiveStream())
            {
                if (this.isTrackCached(audioItem.getUri())) {
                    menu.add(Audio58693.DELETE_CACHED_TRACK_CONTEXT_MENU_ITEM,
                        info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_delete_cached);
                } else {
                    menu.add(Audio58693.CACHE_TRACK_CONTEXT_MENU_ITEM,
                        info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_download);
                }
            }
        } // end if a playlist exists and the index is within range
    } // end onCreateContextMenu()

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case PLAYLIST_LOAD_ERROR_DIALOG:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case GETTING_TRACK_INFO_DIALOG:
                // Show the progress dialog
                {
                    // Cancelling this dialog runs TrackInfoCancelListener2.
                    final ProgressDialog progressDialog = new ProgressDialog(
                        this);
                    dialog = progressDialog;
                    progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog
                        .setOnCancelListener(new TrackInfoCancelListener2(this));
                    break;
                }

            case TRACK_INFO_DIALOG:
                // Show the track info dialog
                this.trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogClickListener2(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
                    .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        } // end switch (we've got the right dialog code)

        return dialog;
    } // end onCreateDialog()

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            /*
             * Set up the intent we use to share this activity's
             * content.
             */
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                final ShareActionProvider shareProvider =
                    (ShareActionProvider) shareItem
                        .getActionProvider();

                // Names the history file used by the share provider.
                shareProvider
                    .setShareHistoryFileName(Audio58693.SHARE_HISTORY_FILE_NAME);

                /*
                 * Create a message to share and set it as the
                 * intent we use for this provider
                 */
                final Intent shareIntent = createShareIntent();
                // The share intent is built once, when the menu is created.
                shareProvider.setShareIntent(shareIntent);
            } // end if the share item exists
        } else {
            menu.removeItem(R.id.share);
        } // end if sharing is enabled or not
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept so showRefreshProgress can swap its action view, and a request
        // made before the menu existed is shown now.
        if (this.needRefreshAction) {
            /*
             * Remember the refresh action so we can start the
             * progress indicator later
             */
            this.refreshMenuItem =
                menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            // We don't need a refresh action
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } // end if we can refresh the page or not

        return super.onCreateOptionsMenu(menu);
    } // end onCreateOptionsMenu()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Stop the info task to free system resources
        if (this.infoTask != null) {
            // The info task is cancelled and the pending item dropped so no result reaches a
            // destroyed activity.
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrackInfoItem = null;

        // Release the service variable to help GC
        this.audioService = null;

        // Clean up the background image to help the GC
        if (this.backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    } // end onDestroy()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int rowIndex,
        long id)
    {
        // Play the track the user selected
        final int trackIndex = rowIndex + this.playlistOffset;
        // A negative index is ignored.
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, rowIndex, id);
    } // end onListItemClick

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = false;

        // Handle the specified option
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    final Intent stopIntent = new Intent(
                        this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                    this.startService(stopIntent);
                }

                itemSelected = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the expanded playlist arrives.
                this.saveListState();
                this.expandPlaylist();
                itemSelected = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                itemSelected = true;
                break;

            // The shuffle and repeat submenu items do not set itemSelected, so they also pass on
            // to ActivityUtils and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemSelected = true;
                } // end if we have a valid playlist
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemSelected = true;
                } // end if we have a valid playlist
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemSelected = true;
                } // end if we have a valid playlist
                break;

            case R.id.goto_current_track:
                // This message is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                itemSelected = true;
                break;

            default:
                break;
        } // end switch (which menu item was selected)

        // Items not handled here go to ActivityUtils first, then to the superclass.
        return itemSelected || ActivityUtils.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Save the list state so we don't have to scroll through the list again
        this.saveListState();

        this.retainingConfiguration = false;
    } // end onPause()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Fields come from the info task or from restored state; each section is hidden when
            // its value is null or empty.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                // Restore the track's title
                TextView textView = (TextView) this.trackInfoView.findViewById(
                    R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null
                        && this.trackInfoTitle.length() > 0)
                    {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Restore the artist
                View headingView = this.trackInfoView.findViewById(
                    R.id.artist_heading);
                View separatorView = this.trackInfoView.findViewById(
                    R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(
                    R.id.artist_text);

                if (this.trackInfoArtist != null
                    && this.trackInfoArtist.length() > 0)
                {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Restore the album
                headingView =
                    this.trackInfoView.findViewById(R.id.album_heading);
                separatorView =
                    this.trackInfoView.findViewById(R.id.album_line);
                textView =
                    (TextView) this.trackInfoView.findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null
                    && this.trackInfoAlbum.length() > 0)
                {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Restore the year
                headingView = this.trackInfoView.findViewById(
                    R.id.year_heading);
                separatorView =
                    this.trackInfoView.findViewById(R.id.year_line);
                textView =
                    (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if (this.trackInfoYear != null
                    && this.trackInfoYear.length() > 0)
                {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Restore the Shoutcast data
                headingView = this.trackInfoView.findViewById(
                    R.id.shoutcast_heading);
                separatorView =
                    this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView =
                    (TextView) this.trackInfoView.findViewById(
                        R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null
                    && this.trackInfoShoutcast.length() > 0)
                {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Restore the track description
                headingView = this.trackInfoView
                    .findViewById(R.id.description_heading);
                separatorView =
                    this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView
                    .findViewById(R.id.description_text);

                if (this.trackInfoDescription != null
                    && this.trackInfoDescription.length() > 0)
                {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scroll the description to the saved position
                        ScrollView scrollView = (ScrollView) this.trackInfoView
                            .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll happens after layout, when the text's height is
                            // known.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        } // end if we have the scroll view
                    } // end if the view has a description
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            } // end if we want to show track info
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Execute the metadata retrieval task
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                // Live streams go through RemoteInfoTask; other tracks read details from an asset
                // or from their URI.
                if (item.getType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    final TrackInfoCallback5 infoCallback =
                        new TrackInfoCallback5(this, item);
                    final RemoteInfoTask remoteTask =
                        new RemoteInfoTask(infoCallback);
                    this.infoTask = remoteTask;
                    remoteTask.execute(new String[] { item.getUri() });
                } else {
                    this.pendingTrackInfoItem = item;
                    final TrackDetailsCallback detailsCallback =
                        new TrackDetailsCallback(this, item);

                    if (item.isAsset()) {
                        // The track points to an asset, so read the metadata from it
                        final MetadataTask metadataTask =
                            new MetadataTask(detailsCallback);
                        this.infoTask = metadataTask;
                        try {
                            final String filename = item.getUri();
                            final String parentFolder =
                                (this.playlist != null) ? this.playlist.getFolder() : null;
                            // Assets live under the playlist's audio folder when one is set;
                            // otherwise the URI is used as the asset path itself.
                            final String assetPath =
                                parentFolder != null && !"".equals(parentFolder)
                                    ? parentFolder + "/" + filename
                                    : filename;

                            metadataTask
                                .execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        } catch(final IOException e) {
                            // On failure the task and pending item are cleared and the error is
                            // reported on the main thread through the handler.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoRunnable2(this, item));
                            }
                        }
                    } else {
                        // The track is remote, so read the metadata from its URI
                        final UrlLoadTask urlTask =
                            new UrlLoadTask(detailsCallback);
                        this.infoTask = urlTask;
                        urlTask.execute(new String[] { item.getUri() });
                    } // end if the track points to a local or remote resource
                } // end if the track is a live stream or not
            } else if (this.handler != null) {
                // With no pending item the lookup cannot run, so TrackInfoErrorRunnable3 is
                // posted instead.
                this.handler.post(new TrackInfoErrorRunnable3(this));
            }
        } // end if the dialog is the track info or the progress dialog
    } // end onPrepareDialog()

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the item for the current shuffle mode
        {
            MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
            if (shuffleItem != null) {
                SubMenu subMenu = shuffleItem.getSubMenu();
                if (subMenu != null) {
                    // Select the appropriate play order
                    MenuItem selectedItem =
                        subMenu
                            .findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                    if (selectedItem != null) {
                        selectedItem.setChecked(true);
                    }
                } // end if the shuffle item has a submenu
            } // end if the menu has shuffle items
        }

        // Check the item for the current repeat mode
        {
            MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
            if (repeatItem != null) {
                SubMenu subMenu = repeatItem.getSubMenu();
                if (subMenu != null) {
                    int selectedId;

                    // Select the appropriate repeat mode
                    RepeatMode mode = this.getRepeatMode();
                    switch (mode) {
                        case OFF:
                            selectedId = R.id.repeat_mode_off;
                            break;

                        case ONE_TRACK:
                            selectedId = R.id.repeat_mode_single;
                            break;

                        case ALL_TRACKS:
                            selectedId = R.id.repeat_mode_all;
                            break;

                        default:
                            selectedId = R.id.repeat_mode_off;
                            break;
                    }
                    MenuItem selectedItem = subMenu.findItem(selectedId);
                    if (selectedItem != null) {
                        selectedItem.setChecked(true);
                    }
                } // end if the repeat item has a submenu
            } // end if the menu has repeat items
        }
        return super.onPrepareOptionsMenu(menu);
    } // end onPrepareOptionsMenu()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Non-expandable playlists are built from resources and need no reload on restart.
        if (this.playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();

            /*
             * Update the playlist according to the playlist manager's
             * last status: expand it again or load the saved one
             */
            final PlaylistStatus playlistStatus = Audio58693_PlaylistManager
                .readStatus(this);
            // The manager's last status decides whether to expand again or load the saved file,
            // which may be up to a day old.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    } // end onRestart()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restore the list state
        savedListState = state.getParcelable(KEY_LIST_STATE);
    } // end onRestoreInstanceState

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restore the list scroll position if necessary
        if (this.savedListState != null) {
            // The list state is applied once, then dropped so later resumes do not jump back.
            this.getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        } // end if we still want to scroll

        ActivityLifecycleHelper.onResume(this);
    } // end onResume()

    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Remember that we're changing configurations
        this.retainingConfiguration = true;

        return super.onRetainNonConfigurationInstance();
    } // end onRetainNonConfigurationInstance()

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list state
        this.savedListState =
            this.getListView().onSaveInstanceState();
        // The same state is kept in the field and in the bundle; onRestoreInstanceState reads it
        // back into the field.
        outState.putParcelable(KEY_LIST_STATE, this.savedListState);

        // Save the metadata task data, if it exists
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable(KEY_INFO_TASK_ITEM,
                this.pendingTrackInfoItem);
        }

        // Save track info dialog variables
        outState.putBoolean(KEY_TRACK_INFO_DIALOG_ACTIVE,
            this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView
                .findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll position is read only while the dialog is shown; otherwise the last
                // stored value is not written.
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y,
                    this.trackInfoScrollY);
            } // end if we have a scroll view
        } // end if we want to show track info
        outState.putString(KEY_TRACK_INFO_TITLE,
            this.trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM,
            this.trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST,
            this.trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR,
            this.trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST,
            this.trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION,
            this.trackInfoDescription);

        // Save the refresh action progress state
        outState.putBoolean(KEY_IS_PROGRESS_ACTION_INDICATED,
            this.refreshInProgress);

        // Save whether we can attempt to expand the playlist
        outState.putBoolean(KEY_NEED_REFRESH_ACTION,
            this.needRefreshAction);
        outState.putBoolean(KEY_IS_PLAYLIST_EXPANDABLE,
            this.playlistIsExpandable);

        // Save the status text
        outState.putString(KEY_STATUS_TEXT, this.statusText);
    } // end onSaveInstanceState()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Handle activity events
        ActivityLifecycleHelper.onStart(this);

        // Select the default navigation item based on what we're showing
        ActivityUtils.refreshActionBar(this.getSupportActionBar(),
            this.selectedIndex);

        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        if (!this.serviceBound && !this.bindRequested) {
            // Set before binding so a second onStart before the connection arrives does not bind
            // again.
            this.bindRequested = true;

            Intent playbackIntent =
                new Intent(
                    "com.talnelor.chalisa.sangrah.hindi.app.audio.action.START",
                    null, this, AudioService.class);
            // The player type extra is always 0 here; playerType read above is not passed.
            playbackIntent
                .putExtra(
                    "com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE",
                    0);
            this.bindService(playbackIntent,
                this.audioConnection,
                Context.BIND_AUTO_CREATE);
        }

        // Receive intents from the AudioService instance
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter =
                new IntentFilter(
                    "com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
            filter
                .addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter
                .addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
            filter
                .addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
            filter
                .addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver =
                new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        } // end if we're re-registering the receiver

        // Receive intents from the SetRingtoneService class
        if (this.setRingtoneReceiver == null) {
            final IntentFilter filter =
                new IntentFilter(
                    "com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver =
                new SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        } // end if we haven't already registered the receiver

        // Receive intents from the playlist manager
        if (this.playlistManagerReceiver == null) {
            final IntentFilter filter =
                new IntentFilter(
                    BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver =
                new PlaylistManagerReceiver(
                    this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        } // end if we haven't already registered the receiver

        // Update the seekbar in case the user returned from another activity
        this.updateSeekBar();
        this.loadTask = new CacheStatusTaskAlt();
        this.loadTask.activity = this;
        this.loadTask.execute();
    } // end onStart()

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (audioCacheBound) {
            unbindService(playlistConnection);
            audioCacheBound = false;
        }

        // Save the playlist if we need to
        if (this.playlistIsExpandable &&
            !Audio58693_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Unbind from AudioService if necessary
        if (this.serviceBound) {
            // Unbinding clears both flags so onStart binds again next time.
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        // Unregister the BroadcastReceiver instances we use
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Release UI variables to help GC
        this.trackTitleView = null;
        this.seekBar = null;

        // Hide the refresh progress indicator if necessary
        hideRefreshProgress();

        // Handle activity events
        ActivityLifecycleHelper.onStop(this);
    } // end onStop()

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint() {
    } // end onUserLeaveHint()
} // end Audio58693 class
