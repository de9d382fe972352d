/*
 * Shows one fixed playlist as a list with player controls and keeps it in step with the bound
 * AudioService. onCreate asks the playlist manager for the list, and its broadcast, caught by the
 * manager receiver, stores it in playlist, applies the saved modes and may hand it to the service.
 * onStart binds the playback and cache services and registers both receivers, and onStop undoes
 * each of these, so they pair once per visible period. Shuffle and repeat modes live in shared
 * preferences and are read back each time they are needed. A track info lookup starts when dialog
 * 3 is prepared and fills the fields that dialog 2 shows.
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
import android.telephony.TelephonyManager;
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
 * List screen of one fixed playlist, which its playlist manager loads or expands from the track
 * arrays: the tracks play through AudioService, are set as sounds through SetRingtoneService and
 * are downloaded into the cache or deleted from it through AudioCacheService.
 */
public class Audio58702 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Joined with a suffix to form the actions, broadcasts and extras this screen sends and
	 * listens for.
	 */
	private static final String PREFIX = "com.talnelor.chalisa.sangrah.hindi.app.";
	/** The playlist's id, which is also its folder under the assets. */
	private static final String PLAYLIST_ID = "Audio58702/playlist_448562_257169_58702";
	/**
	 * The name under which the manager saves and loads the list, sent in both the load and the
	 * expand requests.
	 */
	private static final String PLAYLIST_FILE = "Audio58702_playlist.json";
	/** Shared with the other Audio screens, so the modes are the same on all of them. */
	private static final String MODE_PREFERENCES = PREFIX + "AudioActivity";
	/**
	 * One resolver is shared by all instances, and onCreate asks it whether the home button acts
	 * as up.
	 */
	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

	/**
	 * The playlist manager receiver sets this from the manager's current list, and it stays null
	 * until then.
	 */
	Playlist playlist;
	/**
	 * Null while not bound, so the controls check it before building an action from it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceConnected;
	/**
	 * Keeps a second onStart from binding again before the first connection has reported, and
	 * onStop clears it together with serviceConnected.
	 */
	private boolean serviceBinding;
	/**
	 * onStart binds the cache service while this is false, and onStop unbinds only when it is
	 * true.
	 */
	boolean serviceReady;
	/** Only ever cleared, through clearPendingTask. */
	AudioCacheStore pendingTask;
	/** True on a fresh start, until the first sync of the list with the service. */
	boolean needsPlaylistSync;
	/**
	 * Kept as fields so that the same objects reach both bindService and unbindService.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection58702(this);
	private final ServiceConnection cacheServiceConnection = new CacheServiceConnection58702(this);
	private Audio58702$AudioServiceReceiver audioServiceReceiver;
	private Audio58702$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created on the thread that builds the screen, so posted runnables run with the views on that
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * The track info lookup in flight, kept so that onDestroy can cancel it.
	 */
	ListLoadTask currentTask;
	private ActivityCacheRefreshTask cacheTask;
	/**
	 * The item that dialog 3 looks up, set by the context menu just before showDialog.
	 */
	AudioItem trackInfoItem;
	/**
	 * While this is true, onPrepareDialog fills dialog 2 from the trackInfo fields below.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * Found again by each updateSeekBar call and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	boolean blinkVisible;
	/** Blinks the current time while the player is paused. */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable58702(this));
	/**
	 * updateSeekBar posts this on the seek bar one second ahead while a track plays.
	 */
	Runnable seekUpdater = new ProgressRunnable58702(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls are inflated from the stub before their buttons are looked up, since
		// findViewById finds nothing inside a stub that has not been inflated.
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		controls.setLayoutResource(R.layout.music_controls);
		controls.inflate();
		((TextView) findViewById(R.id.track_title)).setTextColor(ColorParser.parseColor("#bebebe"));
		currentTimeView = (TextView) findViewById(R.id.time_current);
		// Each control button goes to onClick, which tells them apart by id.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
				R.id.indicator_repeat_box }) {
			findViewById(id).setOnClickListener(this);
		}
		ActivityUtils.setHomeAsUp(getSupportActionBar(), true, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
		ActivityUtils.setTitle(getSupportActionBar(), R.string.Audio58702_activity_title);
		registerForContextMenu(getListView());
		ImageLoader.loadImage((ImageView) findViewById(R.id.background_image), getResources(),
				R.drawable.audio58702_background_image);
		// An alpha of 0x7F lays the grey at about half opacity over the background image.
		findViewById(R.id.background_frosting).setBackgroundColor(0x7F333333);

		// A saved state means the screen was recreated, and then refreshListView must not run the
		// first-track sync.
		needsPlaylistSync = (savedInstanceState == null);
		// A URL track makes the list the manager's: it loads the saved copy while that is under a
		// day old, else it answers PLAYLIST_NOT_LOADED and the list is expanded from the arrays.
		if (!Audio58702_PlaylistManager.isLoadingOrExpanding(this)) {
			// Skipped while the manager is already loading or expanding, so a restarted screen
			// adds no second request. The age limit is one day in milliseconds, 24 * 60 * 60 *
			// 1000 = 86,400,000, and the L keeps it a long.
			startService(new Intent(Audio58702_PlaylistManager.ACTION_LOAD, null, this, Audio58702_PlaylistManager.class)
					.putExtra(Audio58702_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
					.putExtra(Audio58702_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L));
		}
		// The volume keys on this screen change the music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AnalyticsHelper.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// The START action rides on the bind intent itself, and BIND_AUTO_CREATE creates the
			// service when it is not running.
			bindService(new Intent(PREFIX + "audio.action.START", null, this, AudioService.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The receivers are created anew on each start and unregistered in onStop, so updates
		// reach the screen only while it is visible.
		IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
		filter.addAction(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
		filter.addAction(PREFIX + "broadcast.POSITION_CHANGED");
		filter.addAction(PREFIX + "broadcast.ERROR");
		audioServiceReceiver = new Audio58702$AudioServiceReceiver(this);
		registerReceiver(audioServiceReceiver, filter);
		filter = new IntentFilter(Audio58702_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(Audio58702_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(Audio58702_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		playlistManagerReceiver = new Audio58702$PlaylistManagerReceiver(this);
		registerReceiver(playlistManagerReceiver, filter);
		// Run here because onStop cleared seekBar, so this restores the bar and its listener on
		// return.
		updateSeekBar();
		// A new task is made on each start, and onStop cancels it.
		cacheTask = new ActivityCacheRefreshTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceConnected) {
			// serviceBinding is reset along with serviceConnected, so the next onStart binds
			// again.
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (serviceReady) {
			unbindService(cacheServiceConnection);
			serviceReady = false;
		}
		// These pair with the registrations made in onStart.
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(playlistManagerReceiver);
		// Cleared so the progress updates stop while the screen is not seen.
		seekBar = null;
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels a track info lookup so its callback does not reach a destroyed screen.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play && audioService != null) {
			// Play hands this screen's list to the service and plays its current track.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// The track index falls back to 0 when no list has arrived yet.
			startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class).putExtra(
					PREFIX + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0));
		} else if (id == R.id.pause && audioService != null) {
			startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
		} else if (id == R.id.prev || id == R.id.next) {
			// On the list the service plays, the service moves the track; else only the cursor moves.
			if (isPlayingPlaylist()) {
				// This branch runs only when isPlayingPlaylist holds, which also means
				// audioService is not null.
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction(),
						null, this, AudioService.class));
			} else if (playlist != null) {
				// Moving the local cursor and then notifying the adapter redraws the rows so that
				// the new current track shows.
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceMode.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between the two orders, so any order other than SEQUENTIAL turns shuffle
			// off.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and any other value also goes to
			// OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped row's position is passed on as the playlist index.
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	private void playTrack(int index) {
		// Does nothing until both the service and the list exist. The index is set on the list
		// before it is handed over, so the service holds this list at that track.
		if (audioService != null && playlist != null) {
			playlist.setCurrentIndex(index);
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class).putExtra(
					PREFIX + "extra.TRACK_INDEX", index));
			// Runs after the hand-over, so the bar sees the service holding this list.
			updateSeekBar();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		share.setShareHistoryFileName("share_history.xml");
		share.setShareIntent(createShareIntent());
		// The default items are added after this screen's own items.
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// One item of each radio group is checked, taken from the saved modes.
		menu.findItem(getPlaylistMode() == PlayOrder.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off)
				.setChecked(true);
		RepeatMode repeat = getRepeatMode();
		menu.findItem(repeat == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
				: repeat == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
			}
			return true;
		case R.id.refresh:
			// Rebuilds the list from the track arrays rather than from the saved copy.
			expandPlaylist();
			return true;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			return true;
		case R.id.share:
			startActivity(createShareIntent());
			return true;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			return true;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			return true;
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF, null);
			return true;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK, null);
			return true;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
			return true;
		default:
			// Unhandled items go to the shared helper first and then to the framework.
			return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long-pressed row, which is also used as the item id of every entry so that
		// onContextItemSelected can find the track again.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// No menu entries are added for a row outside the list or before the list has arrived.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			menu.setHeaderTitle(item.getTitle());
			// The group says the action and the item id the row, as onContextItemSelected reads them.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			// The ring-tone is offered only on devices with telephony.
			if (hasPhone()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, position, 0, R.string.audio_context_menu_share);
			// A track with a URL is offered for download into the cache, or for deletion once cached.
			if (item.isCacheable() && !item.getType().isLiveStream()) {
				// isCached is false while the cache service is unbound, so download is offered
				// then.
				if (isCached(this, item.getUri())) {
					menu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
				} else {
					menu.add(12, position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id holds the row position set in onCreateContextMenu.
		AudioItem item = playlist.getItem(menuItem.getItemId());
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return true;
		}
		// These group ids must match onCreateContextMenu: 1 ringtone, 2 notification, 3 alarm, 4
		// share, 6 info, 12 download and 19 delete.
		switch (menuItem.getGroupId()) {
		case 1:
			setRingtoneForItem(item, RingtoneManager.TYPE_RINGTONE, R.string.ringtone);
			return true;
		case 2:
			setRingtoneForItem(item, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_sound);
			return true;
		case 3:
			setRingtoneForItem(item, RingtoneManager.TYPE_ALARM, R.string.alarm_sound);
			return true;
		case 4:
			startActivity(createShareIntent(buildNowPlayingText(item)));
			return true;
		case 6:
			// The lookup starts in onPrepareDialog of the progress dialog, with trackInfoItem.
			trackInfoItem = item;
			showDialog(3);
			return true;
		case 12:
			// The cache service gets the track's URI as the source to download.
			startService(new Intent(PREFIX + "AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class)
					.putExtra(PREFIX + "extra.FROM_URI", item.getUri()));
			return true;
		case 19:
			// The same URI tells the cache service which cached file to delete.
			startService(new Intent(PREFIX + "AudioCache.action.DELETE", null, this, AudioCacheService.class)
					.putExtra(PREFIX + "extra.FROM_URI", item.getUri()));
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 0 for about, 2 for the track info and 3 for the lookup progress. Each
		// dialog is created once and reused, with onPrepareDialog run before every showing.
		switch (id) {
		case 0:
			return DialogFactory.createAboutDialog(this);
		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// showTrackInfoSection can fill it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ActivityCloseDialogListener(this))
					.setOnCancelListener(new PlaybackCancelListener58702(this)).create();
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog also ends the lookup that is running.
			progressDialog.setOnCancelListener(new ActivityCancelDialogListener(this));
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled only while showingTrackInfo is set.
		if (id == 2 && showingTrackInfo) {
			TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
			// An empty or null title shows the placeholder string instead.
			title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
					: getString(R.string.track_has_no_title));
			showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDetail);
			// Posted so the scroll runs after layout has measured the new text.
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			scrollView.post(new ActivityScrollRunnable(this, scrollView));
		} else if (id == 3) {
			// Each showing of dialog 3 starts a new lookup with the item chosen in the context
			// menu.
			startTrackInfoLookup(trackInfoItem);
		}
	}

	/** A section of the track info shows only with a value: its heading, line and text together. */
	private void showTrackInfoSection(int headingId, int lineId, int textId, String value) {
		// A null or empty value hides all three views, and GONE also frees the space they take.
		int visibility = (value != null && value.length() > 0) ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		text.setText(value);
		text.setVisibility(visibility);
	}

	/**
	 * A live stream's status is asked of its server; an asset's tags are read through a file
	 * descriptor and a URL track's over the network.
	 */
	private void startTrackInfoLookup(AudioItem item) {
		if (item == null) {
			// Without the item, for example after a restore, an error is shown instead.
			uiHandler.post(new TrackInfoErrorRunnable58702(this));
		} else if (item.getType().isLiveStream()) {
			// Each branch stores its task in currentTask so that onDestroy can cancel it.
			RemoteInfoTask task = new RemoteInfoTask(new MetadataCallback58702(this, item));
			currentTask = task;
			task.execute(item.getUri());
		} else if (item.isAsset()) {
			MetadataTask task = new MetadataTask(new TrackInfoCallback58702(this, item));
			currentTask = task;
			try {
				// Asset tracks lie under the list's folder, so a URI of a.mp3 in folder F opens
				// F/a.mp3.
				task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
			} catch (IOException e) {
				// An asset that cannot be opened shows what the item itself holds.
				currentTask = null;
				// trackInfoItem is cleared because this lookup ends here.
				trackInfoItem = null;
				uiHandler.post(new TrackInfoRunnable58702(this, item));
			}
		} else {
			UrlLoadTask task = new UrlLoadTask(new TrackInfoCallback58702(this, item));
			currentTask = task;
			task.execute(item.getUri());
		}
	}

	private void setRingtoneForItem(AudioItem item, int ringtoneType, int typeLabel) {
		// A sound is kept on external storage, and a live stream cannot be one.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getString(typeLabel)),
					Toast.LENGTH_LONG).show();
		} else if (item.getType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getString(typeLabel)),
					Toast.LENGTH_LONG).show();
		} else {
			// The extras are keyed by the service's class name plus a suffix.
			String extra = SetRingtoneService.class.getName();
			startService(new Intent(this, SetRingtoneService.class).putExtra(extra + ".AUDIO_ITEM", item)
					.putExtra(extra + ".AUDIO_FOLDER", playlist.getFolder()).putExtra(extra + ".RINGTONE_TYPE", ringtoneType));
		}
	}

	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so the ringtone entry is offered then.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** The track's title, and its URL where the track shows it. */
	private String buildNowPlayingText(AudioItem item) {
		// For a title T and a URI U, the argument is "T U" when showsUri is true, and just T
		// otherwise.
		return getString(R.string.listening_to, item.showsUri() ? item.getTitle() + " " + item.getUri() : item.getTitle());
	}

	/** Shares the service's track while one is loaded, else this list's current track, else the app. */
	private Intent createShareIntent() {
		AudioItem item = (audioService != null && audioService.isPrepared()) ? audioService.getCurrentItem()
				: playlist != null ? playlist.getCurrentItem() : null;
		return createShareIntent(item != null ? buildNowPlayingText(item)
				: getString(R.string.listening_to, ActivityUtils.getTitle(this, -1)));
	}

	private Intent createShareIntent(String text) {
		// Plain text, so any sharing app that takes text can receive it.
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	final void expandPlaylist() {
		// The manager fills an empty list of this id from the track arrays, saves it and
		// broadcasts PLAYLIST_EXPANDED.
		Audio58702_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(this).setId(PLAYLIST_ID).build());
		// The four array ids give the files, titles, descriptions and types of the tracks, and
		// SAVE_AFTER_EXPANDING writes the result to PLAYLIST_FILE for the next load.
		startService(new Intent(Audio58702_PlaylistManager.ACTION_EXPAND, null, this, Audio58702_PlaylistManager.class)
				.putExtra(Audio58702_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio58702_track_files)
				.putExtra(Audio58702_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio58702_track_titles)
				.putExtra(Audio58702_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio58702_track_descriptions)
				.putExtra(Audio58702_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio58702_track_types)
				.putExtra(Audio58702_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
				.putExtra(Audio58702_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
	}

	/**
	 * Hands the list the manager just gave to the service when the service plays this list or none;
	 * on this list the new copy keeps the service's track.
	 */
	final void handOverPlaylist() {
		Playlist served = audioService != null ? audioService.getPlaylist() : null;
		// A service that holds another list is left alone.
		if (audioService != null && (served == null || served.isSamePlaylist(playlist))) {
			// indexOf gives -1 when the service's current item is not in the new copy, and then
			// the copy keeps its own current index.
			int index = playlist.indexOf(audioService.getCurrentItem());
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	final boolean isPlayingPlaylist() {
		// False while the service is unbound or before the list arrives.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void updateSeekBar() {
		// Looked up each time because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The bar can be dragged only for the list the service plays.
		seekBar.setEnabled(isPlayingPlaylist());
		if (isPlayingPlaylist()) {
			seekBar.setOnSeekBarChangeListener(new ActivitySeekBarListener(this));
			if (audioService.isPrepared()) {
				// The max and the progress use the service's duration and position units, which
				// formatTime turns into text.
				seekBar.setMax(audioService.getDuration());
				seekBar.setProgress(audioService.getPosition());
				setTrackTitle(audioService.getNowPlayingText());
				showCurrentTime(this, formatTime(audioService.getPosition()));
				((TextView) findViewById(R.id.time_total)).setText(formatTime(audioService.getDuration()));
				// The progress runs on every second while playing.
				if (audioService.isPlaying()) {
					// postDelayed on the view runs seekUpdater once, after one second, on the UI
					// thread.
					seekBar.postDelayed(seekUpdater, 1000L);
				}
			} else {
				// Until the service is prepared, the bar stays at 0.
				seekBar.setProgress(0);
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void setTrackTitle(String title) {
		((TextView) findViewById(R.id.track_title)).setText(title);
	}

	/** The pause button shows instead of play while this list plays. */
	final void updatePlayPauseButtons(boolean isPlaying) {
		// For example, when the service plays another list with isPlaying true, showPause is still
		// false and play stays visible.
		boolean showPause = isPlaying && isPlayingPlaylist();
		findViewById(R.id.play).setVisibility(showPause ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	final void stopBlinking() {
		// The time is made visible because stopping the blink may catch it hidden.
		progressUpdater.stop();
		currentTimeView.setVisibility(View.VISIBLE);
	}

	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			// Shuffling happens only when shuffle is turned on, and turning it off only changes
			// the order setting.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist served = audioService != null ? audioService.getPlaylist() : null;
		if (served != null) {
			served.setPlayOrder(mode);
			// The service's list keeps the local shuffle order when both already agree.
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !served.hasSameOrder(playlist))) {
				served.shuffle();
			}
		}
		// The mode is stored by enum name, which getPlaylistMode reads back with valueOf.
		saveMode("PLAYLIST_MODE", mode.name(), toastText);
	}

	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Both the service and this list get the mode, so playback and a later hand-over agree.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		saveMode("REPEAT_MODE", mode.name(), toastText);
	}

	private void saveMode(String key, String name, String toastText) {
		// commit saves the value before the indicators read the mode back.
		getSharedPreferences(MODE_PREFERENCES, MODE_PRIVATE).edit().putString(key, name).commit();
		updateModeIndicators(this);
		// Menu choices pass null and show no toast, while the indicator taps pass text.
		if (toastText != null) {
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		}
	}

	final PlayOrder getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences(MODE_PREFERENCES, MODE_PRIVATE);
		// Returns SEQUENTIAL when nothing is saved, and valueOf throws if the stored name is not a
		// PlayOrder constant.
		return PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	final RepeatMode getRepeatMode() {
		SharedPreferences prefs = getSharedPreferences(MODE_PREFERENCES, MODE_PRIVATE);
		// Returns OFF when nothing is saved, and valueOf throws for a name that is not a
		// RepeatMode constant.
		return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	// Members used by the helper classes and the receivers.

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void showCurrentTime(Audio58702 activity, String currentTime) {
		activity.currentTimeView.setText(currentTime);
	}

	static boolean isCached(Audio58702 activity, String uri) {
		// False while the cache service is unbound, and otherwise true only if the cached file for
		// the URI exists.
		return activity.audioCacheService != null && new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	static void startProgressTimer(Audio58702 activity) {
		// Starts the blinking of the current time that the receiver asks for while paused.
		activity.progressUpdater.start();
	}

	static void updateModeIndicators(Audio58702 activity) {
		((ImageView) activity.findViewById(R.id.indicator_shuffle)).setImageResource(
				activity.getPlaylistMode() == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on
						: R.drawable.ic_indicator_shuffle_off);
		// Three repeat states map to three icons, and any value other than ONE_TRACK or ALL_TRACKS
		// shows the off icon.
		RepeatMode repeat = activity.getRepeatMode();
		((ImageView) activity.findViewById(R.id.indicator_repeat)).setImageResource(
				repeat == RepeatMode.ONE_TRACK ? R.drawable.ic_indicator_repeat_one
						: repeat == RepeatMode.ALL_TRACKS ? R.drawable.ic_indicator_repeat_all
								: R.drawable.ic_indicator_repeat_off);
	}

	/**
	 * Shows the list; on a fresh start, the first time the service is bound, the first track plays
	 * when the service waits to play or plays another list.
	 */
	static void refreshListView(Audio58702 activity, ListView listView) {
		// The adapter is created for the first list and is only given the new list after that, so
		// the list view keeps the same adapter.
		if (listView.getAdapter() == null) {
			activity.setListAdapter(new PlaylistAdapter(activity, activity.playlist, R.layout.audio_list_row_audio58702));
		} else {
			((PlaylistAdapter) activity.getListAdapter()).setPlaylist(activity.playlist);
		}
		// The sync needs both the list and the service, so when one is missing the flag stays set
		// and a later call tries again.
		if (activity.needsPlaylistSync && activity.playlist != null && activity.audioService != null) {
			if (activity.audioService.isAutoPlayPending()
					|| (activity.audioService.isActive() && !activity.isPlayingPlaylist())) {
				activity.playTrack(0);
			}
			// Cleared whether or not a track was played, so the sync happens at most once per
			// fresh start.
			activity.needsPlaylistSync = false;
		}
	}

	/**
	 * Lets the helper classes end the first-track sync without going through refreshListView.
	 */
	static void clearInitialSync(Audio58702 activity) {
		activity.needsPlaylistSync = false;
	}

	static void clearPendingTask(Audio58702 activity) {
		activity.pendingTask = null;
	}

	/**
	 * Cleared once a lookup no longer needs the chosen item.
	 */
	static void clearTrackInfoItem(Audio58702 activity) {
		activity.trackInfoItem = null;
	}

	static void clearCurrentTask(Audio58702 activity) {
		// Called when a lookup ends, so onDestroy no longer cancels it.
		activity.currentTask = null;
	}

	static void resetTrackInfoScrollY(Audio58702 activity) {
		// A value of 0 starts the next track info dialog scrolled to the top.
		activity.trackInfoScrollY = 0;
	}
}
