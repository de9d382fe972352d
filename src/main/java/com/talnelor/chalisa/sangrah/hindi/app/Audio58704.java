/*
 * Shows one fixed playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to AudioService. The playlist is built directly
 * from string-array resources. When those arrays mark it as expandable, Audio58704_PlaylistManager
 * loads or expands it instead and answers with broadcasts, which
 * Audio58704$PlaylistManagerReceiver applies through the static helpers at the end of the class.
 * Audio58704$AudioServiceReceiver feeds player state, position and title back into the seek bar,
 * the time labels and the buttons. Services are bound and receivers registered in onStart, and all
 * are released in onStop. Shuffle and repeat choices are kept in shared preferences and pushed
 * onto both the local playlist and the service's playlist.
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

public class Audio58704 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean shouldShowRingtoneOption = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

	/**
	 * Starts at -1 and is passed to ActivityUtils both for the action bar refresh and for the
	 * fallback title in share messages.
	 */
	int lastPosition = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private MenuItem refreshMenuItem;
	/**
	 * True only when onCreate had no saved state. updateListView clears it once a bound service
	 * has been checked for pending auto-play.
	 */
	boolean needsInitialSync;
	/**
	 * Whether the options menu keeps the refresh item. It is set for expandable playlists and
	 * survives recreation through the saved state.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;
	ListLoadTask currentTask;
	private ActivityCacheSyncTask loadingTask;
	Playlist playlist;
	AudioCacheStore pendingTask;
	private ImageView backgroundImage;
	private final Handler uiHandler = new Handler();
	private ServiceConnection serviceConnection = new ActivityServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new ActivityCacheServiceConnection(this);
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBinding stops a second bindService call while one is outstanding. onStop resets both
	 * serviceConnected and serviceBinding when it unbinds.
	 */
	boolean cacheServiceBound;
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio58704$AudioServiceReceiver audioServiceReceiver;
	private Audio58704$SetRingtoneReceiver setRingtoneReceiver;
	private Audio58704$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set to true in onRetainNonConfigurationInstance and set back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Added to a list row position to get the playlist index, in onListItemClick and in both
	 * context-menu methods. With an offset of 0, row 5 is track 5.
	 */
	private int listOffset;
	/**
	 * Feature switches. A false value keeps the matching context-menu or options-menu item out,
	 * and onContextItemSelected ignores a selection of that group.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean isForeground = false;

	/**
	 * Ids passed to showDialog. onCreateDialog builds each of them, and onPrepareDialog fills in
	 * the two track-info dialogs.
	 */
	private static final int DEFAULT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * State of the track-info dialogs. onPrepareDialog reads it, and onSaveInstanceState and
	 * onCreate carry it across recreation so the dialog can be refilled.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private int displayRotation = -1;
	private View trackInfoView;

	/**
	 * The static timer helpers start it while the player is paused and stop it on the other
	 * states.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new ActivityBlinkRunnable(this));
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	String statusText;
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable seekBarUpdateRunnable = new ActivityProgressRunnable(this);
	/**
	 * Set when a refresh spinner is asked for before the refresh menu item exists.
	 * onCreateOptionsMenu shows the spinner once the item is there, and the flag is saved across
	 * recreation.
	 */
	private boolean refreshPending;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Handles the transport buttons and the two mode indicators that onCreate registers. A null
	 * view or an unknown id does nothing.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();

			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					// The service is given this activity's playlist before play. Play therefore
					// targets the list shown here, at its current index, or at index 0 when there
					// is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					int trackIndex = 0;
					if (playlist != null)
					{
						trackIndex = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass()));
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev)
			{
				// When the service is already playing this list, the service changes the track.
				// Otherwise only the local selection moves and the rows redraw, without starting
				// playback.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();

					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceMode.MANUAL);

					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// SEQUENTIAL switches to SHUFFLE, and any other order switches to SEQUENTIAL, with
				// a toast naming the new state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for each
				// step.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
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
	 * onCreateContextMenu stored the list row as the menu item id, so adding listOffset turns it
	 * back into a playlist index. For example, long-pressing row 2 with an offset of 0 gives index
	 * 2. An item id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		int index = item.getItemId();

		if (index != -1)
		{
			index += listOffset;

			// Group ids must match those used in onCreateContextMenu: 1 ringtone, 2 notification,
			// 3 alarm, 4 share, 6 track info, 12 download, 19 delete from the cache. The other
			// groups from 11 to 19 are handled here but not added by that menu.
			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneEnabled)
				{
					setRingtoneForItem(index, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case 2:
				if (notificationEnabled)
				{
					setRingtoneForItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			case 3:
				if (alarmEnabled)
				{
					setRingtoneForItem(index, RingtoneManager.TYPE_ALARM);
				}

				break;

			case 4:
				if (shareEnabled)
				{
					Intent send = null;

					if (playlist != null)
					{
						AudioItem playlistItem = playlist.getItem(index);
						if (playlistItem != null)
						{
							// buildNowPlayingText formats the title with its details. If that
							// yields an empty string, the title that ActivityUtils gives for
							// lastPosition is used instead.
							String shareMessage = buildNowPlayingText(playlistItem);
							if (shareMessage.length() == 0)
							{
								shareMessage = getString(R.string.listening_to,
										ActivityUtils.getTitle(this, Audio58704.this.lastPosition));
							}

							send = new Intent(Intent.ACTION_SEND);
							send.setType("text/plain");
							send.putExtra(Intent.EXTRA_TEXT, shareMessage);
						}
						else
						{
							Toast
									.makeText(this, R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (send != null)
					{
						startActivity(send);
					}
				}

				break;

			// track info
			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// The item is stored before showDialog, so that onPrepareDialog for the
						// progress dialog knows which track to look up.
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}

				break;

			// download and play
			case 11:
			{
				if (playlist != null)
				{
					AudioItem trackInfo = playlist.getItem(index);
					if (trackInfo != null)
					{
						// Only cacheable tracks that are not live streams are downloaded. With the
						// cache service bound, the call goes directly to it. Otherwise a DOWNLOAD
						// intent starts the service with the URI and the autoplay flag, which is
						// true here and false for group 12.
						if (trackInfo.isCacheable())
						{
							if (trackInfo.getType().isLiveStream() == false)
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(trackInfo.getUri(), false, true);
								}
								else
								{
									Intent queueIntent = new Intent(
											"com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

									queueIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI",
											trackInfo.getUri());
									queueIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
									startService(queueIntent);
								}
							}
						}
					}
				}

				break;
			}

			// download only
			case 12:
			{
				if (playlist != null)
				{
					AudioItem trackInfo = playlist.getItem(index);
					if (trackInfo != null)
					{
						if (trackInfo.isCacheable())
						{
							if (trackInfo.getType().isLiveStream() == false)
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(trackInfo.getUri(), false, false);
								}
								else
								{
									Intent queueIntent = new Intent(
											"com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

									queueIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI",
											trackInfo.getUri());
									queueIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
									startService(queueIntent);
								}
							}
						}
					}
				}

				break;
			}

			// cancel download
			case 13:
			{
				// Cancelling needs the bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem trackInfo = playlist.getItem(index);
					if (trackInfo != null)
					{
						audioCacheService.cancelDownload(trackInfo.getUri());
					}
				}

				break;
			}

			// Groups 14 and 15 both start playback of the chosen track through playTrack.
			case 14:
			{
				playTrack(index);
				break;
			}

			case 15:
			{
				playTrack(index);
				break;
			}

			// pause
			case 16:
				// Pause, and stop in group 17, act only when the service plays this list and the
				// chosen row is its current track. Autoplay is switched off before the intent is
				// sent.
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()))
						{
							if (playlist.isCurrentIndex(index))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);

								startService(new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass()));
							}
						}
					}
				}

				break;

			// stop
			case 17:
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()))
						{
							if (playlist.isCurrentIndex(index))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);

								startService(new Intent(audioService.getStopAction(), null, this,
										audioService.getClass()));
							}
						}
					}
				}

				break;

			// reset progress
			case 18:
			{
				if ((audioService != null) && (playlist != null))
				{
					boolean updatePlaylist;

					// If the chosen track is the one playing, the service seeks to 0 and the
					// cached progress is cleared. Any other track only has its cached progress set
					// to 0, which needs the cache service. The rows redraw only if something
					// changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}

						updatePlaylist = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updatePlaylist = true;
					}
					else
					{
						updatePlaylist = false;
					}

					if (updatePlaylist)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}

			// delete cached file
			case 19:
			{
				if (playlist != null)
				{
					AudioItem trackInfo = playlist.getItem(index);
					if (trackInfo != null)
					{
						// Deletion goes directly to a bound cache service, or otherwise through a
						// DELETE intent carrying the track URI.
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(trackInfo.getUri());
						}
						else
						{
							Intent deleteIntent = new Intent(
									"com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

							deleteIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", trackInfo
									.getUri());
							startService(deleteIntent);
						}
					}
				}

				break;
			}

			default:
				// Unknown groups are passed to the superclass, and its result is returned.
				result = super.onContextItemSelected(item);
				break;
			}

			return result;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Builds the UI and restores the track-info and refresh state. It then decides how the
	 * playlist is obtained. A non-expandable list is built from the resources at once. An
	 * expandable one is requested from the playlist manager and arrives later by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			// The stub is replaced by the music-controls layout. Setting NO_ID as the inflated id
			// leaves the layout root with its own id, and the lookups below use the child ids.
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);

			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null)
			{
				musicControlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// If the color cannot be parsed, the title keeps its default color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		// Buttons are looked up only when not yet cached; updatePlayPauseButtons uses the same
		// lazy lookup.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null)
		{
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			final boolean SHOW_HOME_AS_UP = true;
			ActivityUtils.setHomeAsUp(actionbar, SHOW_HOME_AS_UP,
					homeAsUpResolver.shouldUseHomeAsUp(this, "list"));

			ActivityUtils.setTitle(actionbar, R.string.Audio58704_activity_title);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58704_background_image);
		}

		View backgroundFrosting = (View) findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;

		// These keys match the ones written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info lookup counts as pending if an item was being fetched or the dialog was
			// open at save time.
			trackInfoPending = (this.trackInfoItem != null) || this.showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
			{
				setTrackTitle(this.statusText);
			}

			// "StartProgressWhenActionReady" is the saved refreshPending flag.
			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			this.needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.needsInitialSync = (savedInstanceState == null);

		// While the manager is busy loading or expanding, no new request is sent, because the
		// result will come by broadcast. The spinner is shown only during an expansion.
		if (Audio58704_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio58704_track_types,
					R.array.Audio58704_track_files);

			if (this.playlistExpandable)
			{
				this.needsRefreshAction = true;

				// A pending track-info lookup sends a maximum age of 0 ms. Otherwise a saved
				// playlist up to 24*60*60*1000 = 86,400,000 ms, one day, old is asked for.
				long expirationTime = (this.showingTrackInfo || trackInfoPending) ? 0L : (24 * 60 * 60 * 1000L);
				loadPlaylist(expirationTime);
			}
			else
			{
				// The list is built from parallel resource arrays under the same fixed id that
				// expandPlaylist uses, with the play order and repeat mode taken from the
				// preferences.
				playlist = new PlaylistBuilder(this).setId("Audio58704/playlist_448562_257169_58704")
						.setTracks(this, R.array.Audio58704_track_files,
								R.array.Audio58704_track_titles,
								R.array.Audio58704_track_descriptions,
								R.array.Audio58704_track_types).setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();

				updateListView(lv);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio58704_track_types,
						R.array.Audio58704_track_files);
				// On a fresh start during a manager run, expandability is still worked out so that
				// the refresh menu item is kept when it applies.
				this.needsRefreshAction = this.playlistExpandable;
			}

			if (Audio58704_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AnalyticsHelper.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item ids below carry info.position, the raw row, and onContextItemSelected adds
		// listOffset again.
		int index = info.position + listOffset;

		if (playlist != null)
		{
			if (playlist.isValidIndex(index))
			{
				AudioItem item = playlist.getItem(index);

				if (item != null)
				{
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone item also needs a phone, as reported by hasPhone.
				if (ringtoneEnabled && hasPhone())
				{
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}

				if (notificationEnabled)
				{
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled)
				{
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled)
				{
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}

				// A track with a URL is offered for download into the cache, or for deletion once
				// cached.
				if ((item != null) && item.isCacheable() && (item.getType().isLiveStream() == false))
				{
					// isCached checks that the cache file exists, which decides between offering
					// delete and offering download.
					if (isCached(this, item.getUri()))
					{
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete_cached);
					}
					else
					{
						menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					}
				}
			}
		}
	}

	/**
	 * Id 0 gives the about dialog. Id 2 gives an OK dialog around the inflated track-info layout,
	 * and id 3 gives an indeterminate progress dialog whose cancel listener gets this activity.
	 * Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case DEFAULT_DIALOG_ID:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG_ID:
		{
			// The view is kept in a field because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll position.
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ActivityDismissClickListener(this))
					.setOnCancelListener(new ActivityDismissCancelListener(this));

			dialog = builder.create();
			break;
		}

		case GETTING_TRACK_INFO_DIALOG_ID:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ActivityCancelTaskListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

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
				// The share provider keeps its history in share_history.xml and starts with the
				// share text as it is when the menu is built.
				ShareActionProvider shareActionProvider = (ShareActionProvider) (shareMenuItem
						.getActionProvider());

				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The default menu is added after the activity's own menu. The refresh item is then kept
		// or removed depending on needsRefreshAction.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (this.needsRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			// A spinner requested before this point is shown now that the menu item exists.
			if (this.refreshPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		// A running track-info task is cancelled and the reference dropped, so its result is not
		// delivered to this finished activity.
		if (this.currentTask != null)
		{
			this.currentTask.cancel(true);
			this.currentTask = null;
		}

		this.trackInfoItem = null;

		this.audioService = null;

		// Both drawables are cleared so the background image is released together with the view
		// reference.
		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row position plus listOffset gives the track index; a negative index plays nothing.
		int index = position + listOffset;

		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, Audio58704.this, audioService
						.getClass()));
			}

			result = true;
			break;

		case R.id.refresh:
			// The list scroll position is saved before the expansion replaces the list, so that
			// updateListView can restore it.
			savePlaybackState();
			expandPlaylist();

			result = true;
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			result = true;
			break;

		case R.id.share:
			Intent send = createShareIntent();
			startActivity(send);

			result = true;
			break;

		// The shuffle items leave result false, so ActivityUtils and then the superclass also see
		// them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		default:
			break;
		}

		// The item counts as handled if this switch, ActivityUtils or the superclass handled it,
		// checked in that order.
		return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saving here keeps the list position and player state, so they survive even if the
		// activity is not resumed.
		savePlaybackState();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		case TRACK_INFO_DIALOG_ID:
		{
			// The dialog is filled only while showingTrackInfo is set and the layout has been
			// inflated by onCreateDialog.
			if ((showingTrackInfo == true) && (this.trackInfoView != null))
			{
				TextView tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);

				if (tv != null)
				{
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
					{
						tv.setText(this.trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year, shoutcast and description follow one pattern. When the
				// value is non-empty, the heading, the line and the text are shown with it;
				// otherwise all three are set to GONE.
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}

				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// The scroll view goes to a runnable posted to its own queue, so it
							// runs after this method returns rather than during dialog setup.
							sv.post(new ActivityScrollToLyricsRunnable(this, sv));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}

			break;
		}

		case GETTING_TRACK_INFO_DIALOG_ID:
		{
			// The task is chosen by the kind of item. A live stream uses RemoteInfoTask on its
			// URI, a packaged asset uses MetadataTask on the asset file, and anything else uses
			// UrlLoadTask on its URI. Each task is kept in currentTask so that it can be
			// cancelled.
			AudioItem item = this.trackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					this.trackInfoItem = item;

					ActivityMetadataCallback callback = new ActivityMetadataCallback(this,
							item);

					RemoteInfoTask task = new RemoteInfoTask(callback);
					this.currentTask = task;
					task.execute(item.getUri());
				}
				else
				{
					this.trackInfoItem = item;

					ActivityInfoCallback callback = new ActivityInfoCallback(this, item);

					if (item.isAsset())
					{

						MetadataTask metadataTask = new MetadataTask(callback);
						this.currentTask = metadataTask;

						try
						{
							String url = item.getUri();

							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed to the URI. For example,
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if ((folder != null) && "".equals(folder) == false)
							{
								url = folder + "/" + url;
							}

							metadataTask.execute(getAssets().openFd(url));
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the pending task and item are
							// cleared. ActivityShowInfoRunnable is then posted with the item.
							e.printStackTrace();

							this.currentTask = null;
							this.trackInfoItem = null;

							if (this.uiHandler != null)
							{
								this.uiHandler.post(new ActivityShowInfoRunnable(this, item));
							}
						}
					}
					else
					{
						UrlLoadTask urlTask = new UrlLoadTask(callback);
						this.currentTask = urlTask;
						urlTask.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to look up, ActivityTrackInfoErrorRunnable is posted.
				if (this.uiHandler != null)
				{
					this.uiHandler.post(new ActivityTrackInfoErrorRunnable(this));
				}
			}

			break;
		}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes. An unknown repeat
	 * mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if (subMenu != null)
			{
				MenuItem shuffleModeItem = subMenu
						.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffleModeItem != null)
				{
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu subMenu = repeatMenu.getSubMenu();
			if (subMenu != null)
			{
				int repeatModeItemId;

				RepeatMode currentRepeatMode = getRepeatMode();
				switch (currentRepeatMode)
				{
				case OFF:
					repeatModeItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeItemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem repeatModeItem = subMenu.findItem(repeatModeItemId);
				if (repeatModeItem != null)
				{
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are re-read. If the manager reports EXPANDED, the list is
		// expanded again. If it reports SAVED, it is loaded with a maximum age of one day. Any
		// other status changes nothing.
		if (this.playlistExpandable)
		{
			ActivityLifecycleHelper.onRestart();

			final PlaylistStatus expandStatus = Audio58704_PlaylistManager.readStatus(this);
			if (expandStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (expandStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stored here. onResume applies it after the list has content to scroll.
		this.listState = savedInstanceState.getParcelable("listState");
	}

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

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The flag is set before delegating; onPause sets it back to false.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The list state is both kept in the field and written into the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (this.trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// While the info dialog is open, its current scroll offset is captured so that onCreate
		// can restore TrackInfoScrollY.
		if ((this.showingTrackInfo == true) && (this.trackInfoView != null))
		{
			View v = this.trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Makes the list show the current playlist and restores the saved scroll position. On a fresh
	 * start it may also start playback.
	 */
	private void updateListView(ListView lv)
	{
		if (lv != null)
		{
			// The adapter is created once. Later calls, such as those from the playlist
			// broadcasts, give the existing adapter the new playlist.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58704));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// These keys are the ones savePlaybackState writes. For example, index 12 with top
				// -30 puts row 12 thirty pixels above the list's top edge.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}

			if ((needsInitialSync) && (playlist != null))
			{
				if (audioService != null)
				{
					boolean playThisList = playlist.isSamePlaylist(audioService.getPlaylist());

					// Track 0 starts when the service has an auto-play pending, or when it is
					// active on a different list. A service that is idle, or already on this list,
					// is left alone.
					if (audioService.isAutoPlayPending() || (audioService.isActive() && (playThisList == false)))
					{
						playTrack(0);
					}

					// The flag is cleared only once a service was available. A call made before
					// the service connects will check again.
					needsInitialSync = false;
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), this.lastPosition);
		// The player type is re-read from PodcastPreferences on each start.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// A START intent binds AudioService unless it is already bound or a bind is in progress.
		// BIND_AUTO_CREATE creates the service if it is not running.
		if ((serviceConnected == false) && (this.serviceBinding == false))
		{
			this.serviceBinding = true;
			Intent serviceIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null,
					this, AudioService.class);
			serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheServiceBound == false)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only if onStop released the previous one, so
		// that none is registered twice.
		if (audioServiceReceiver == null)
		{
			IntentFilter iF = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio58704$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, iF);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter iF = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio58704$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, iF);
			}
		}

		// The playlist manager's broadcasts go to Audio58704$PlaylistManagerReceiver;
		// PLAYLIST_SAVED is registered, but that receiver has no branch for it.
		if (playlistManagerReceiver == null)
		{
			IntentFilter iF = new IntentFilter(
					"com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iF.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio58704$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, iF);
			}
		}

		updateSeekBar();
		// A new cache sync task starts on every start, and onStop cancels it.
		loadingTask = new ActivityCacheSyncTask();
		loadingTask.activity = this;
		loadingTask.execute();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is saved on stop, but not while the manager is still loading or
		// expanding it.
		if (playlistExpandable)
		{
			final boolean managerBusy = Audio58704_PlaylistManager.isLoadingOrExpanding(this);
			if (!managerBusy)
			{
				savePlaylist();
			}
		}

		if (this.loadingTask != null)
		{
			this.loadingTask.cancel(true);
			this.loadingTask = null;
		}

		// Unbinding clears both service flags, so the next onStart binds again.
		if (serviceConnected == true)
		{
			unbindService(serviceConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}

		if (cacheServiceBound == true)
		{
			unbindService(cacheServiceConnection);
			this.cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so that the next use looks them up again.
		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid and has an item, that the item is not a live stream, and that a ringtone request has a
	 * phone. The first failing check shows a toast. When every check passes, SetRingtoneService is
	 * started with the item, the playlist folder and the type.
	 */
	private void setRingtoneForItem(int playlistIndex, int ringtoneType)
	{
		String ext = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(ext))
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(playlistIndex))
				{
					item = playlist.getItem(playlistIndex);
				}

				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if ((hasPhone() == false) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", playlist
									.getFolder());
							intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getTypeLabel(int type)
	{
		String label = null;

		switch (type)
		{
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
			// Any type other than the three RingtoneManager types passed by onContextItemSelected
			// throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	private void setCurrentTimeText(String currentTime)
	{
		// The view is looked up on first use; if the layout lacks it, the text is dropped.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	final void setTrackTitle(String title)
	{
		// statusText is updated even when the view is missing, so onSaveInstanceState still keeps
		// the latest title.
		this.statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts an expansion of the playlist from the resource arrays through
	 * Audio58704_PlaylistManager and shows the refresh spinner.
	 */
	final void expandPlaylist()
	{
		final Intent expandIntent = new Intent(
				"com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio58704_PlaylistManager.class);

		// An empty playlist with the fixed id and the current modes is placed in the manager's
		// static slot before the request, for the expansion to fill. The intent carries only
		// resource ids, the file name and the save flag.
		Playlist emptyPlaylist = new PlaylistBuilder(this).setId("Audio58704/playlist_448562_257169_58704")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();

		if (emptyPlaylist != null)
		{
			Audio58704_PlaylistManager.setCurrentPlaylist(emptyPlaylist);

			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio58704_track_files);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio58704_track_titles);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio58704_track_descriptions);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio58704_track_types);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
					"Audio58704_playlist.json");
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);

			showRefreshProgress();
		}
		else
		{
			// If no playlist could be built, the current list is shown again and a toast says the
			// expansion failed.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	private void setShuffleMode(PlayOrder mode, String toastText)
	{
		if (playlist != null)
		{
			// Choosing SHUFFLE reshuffles the local list every time it is chosen, even when it was
			// already shuffled.
			playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist pl = null;
		if (audioService != null)
		{
			pl = audioService.getPlaylist();
		}

		if (pl != null)
		{
			pl.setPlayOrder(mode);

			// The service's list keeps the local shuffle order when both already agree. It is
			// shuffled on its own only when there is no local list or the orders differ.
			if ((mode == PlayOrder.SHUFFLE) && ((playlist == null) || (pl.hasSameOrder(playlist) == false)))
			{
				pl.shuffle();
			}
		}

		updateShuffleIndicator(mode);
		// The mode is saved by name in the shared preference file that getPlaylistMode reads back.
		SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the indicator taps show a toast.
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			// A missing preference means SEQUENTIAL. The fallbacks below run only if no
			// preferences object is returned.
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlayOrder();
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		// The service and the local list are both updated, so the mode holds whichever list is
		// playing.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.talnelor.chalisa.sangrah.hindi.app.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			// A missing preference means OFF; the same fallback order as in getPlaylistMode
			// follows.
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The pixel offset of the first visible row is saved, or 0 when no row has been laid out
		// yet.
		int top = v == null ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					// The player state name and the current index are stored under their own keys.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";

		if (item != null)
		{
			nowPlayingText = item.getTitle();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				// Example: title "A", artist "B", no album, year "C" gives "A (B, C)". With album
				// "D" and no artist or year it gives "A (D)".
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlayingText += " (";

					if (hasArtist)
					{
						nowPlayingText += artist;

						if (hasAlbum)
						{
							nowPlayingText += ", " + album;
						}

						if (hasYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else
					{
						if (hasAlbum)
						{
							nowPlayingText += album;

							if (hasYear)
							{
								nowPlayingText += ", " + year;
							}
						}
						else
						{
							if (hasYear)
							{
								nowPlayingText += year;
							}
						}
					}

					nowPlayingText += ")";
				}

				// For items whose showsUri is true, the URI is appended after a space.
				if (item.showsUri())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			}
			else
			{
				// With no title, the URI is used, or an empty string when the URI is missing too.
				nowPlayingText = item.getUri();

				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				{
					nowPlayingText = "";
				}
			}
		}

		// The result always goes through the listening_to format string.
		return getString(R.string.listening_to, nowPlayingText);
	}

	private Intent createShareIntent()
	{
		String shareMessage = "";

		// A prepared service supplies the text: its now-playing title, unless that is the no-track
		// message, followed by the URI when the item shows it. Without a prepared service, the
		// local list's current item is formatted. If nothing gives text, the fallback title for
		// lastPosition is used.
		if ((audioService != null) && audioService.isPrepared())
		{
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0))
			{
				if (title.equals(getString(R.string.no_track)) == false)
				{
					shareMessage = getString(R.string.listening_to, title);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri())
			{
				if (shareMessage.length() > 0)
				{
					shareMessage += " ";
				}

				shareMessage += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			AudioItem item = playlist.getCurrentItem();
			shareMessage = buildNowPlayingText(item);
		}

		if (shareMessage.length() == 0)
		{
			shareMessage = getString(R.string.listening_to,
					ActivityUtils.getTitle(Audio58704.this, Audio58704.this.lastPosition));
		}

		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return send;
	}

	private void loadPlaylist(long maxAge)
	{
		// Asks the playlist manager to load the saved JSON file and passes the caller's maximum
		// age in milliseconds. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast.
		final Intent startIntent = new Intent(
				"com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.action.LOAD",
				null, this, Audio58704_PlaylistManager.class);
		startIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
				"Audio58704_playlist.json");
		startIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(startIntent);
	}

	private void playTrack(int index)
	{
		if (playlist != null)
		{
			// The local selection moves even when the service is not bound yet.
			playlist.setCurrentIndex(index);
		}

		// The item is read through the adapter, which onCreate or updateListView set up for the
		// playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();

				// Autoplay is switched off before the PLAY intent for the chosen TRACK_INDEX is
				// sent.
				audioService.setAutoPlay(false);

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				serviceIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", index);
				startService(serviceIntent);

				// Dropping the view makes the next updateSeekBar set the title again from the
				// service's now-playing text.
				this.trackTitleView = null;

				// If the service is not connected yet, it is bound with the same PLAY intent.
				// Otherwise the seek bar is refreshed now.
				if (serviceConnected == false)
				{
					this.serviceBinding = true;
					bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	final void updateSeekBar()
	{
		// The seek bar is looked up again on every call, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			// The bar is enabled only while the service is playing this list; for any other list
			// it is disabled.
			if ((audioService != null) && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);

				// Maximum, position and times are read only from a prepared service. An unprepared
				// one just has the bar set back to 0.
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int pos = audioService.getPosition();
					// A position of -1 shows 0 and "0:00". A duration of -1 shows "0:00" as the
					// total.
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int total = audioService.getDuration();
					if (total != -1)
					{
						setTotalTimeText(TimeFormatter.format(total));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						// While playing, the update runnable is posted one second later.
						seekBar.postDelayed(seekBarUpdateRunnable, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on each call, and the buttons follow the
				// service's playing state.
				seekBar.setOnSeekBarChangeListener(new ActivityVolumeSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTimeText(String totalTime)
	{
		// The view is looked up on first use, in the same way as setCurrentTimeText.
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}

	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
				"com.talnelor.chalisa.sangrah.hindi.app.Audio58704.PlaylistManager.action.SAVE", null,
				this, Audio58704_PlaylistManager.class);
		saveIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
				"Audio58704_playlist.json");

		// The playlist goes through the manager's static slot instead of the intent, and is placed
		// there before the SAVE request is sent.
		Audio58704_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void showRefreshProgress()
	{
		// When the menu item does not exist yet, the request is recorded in refreshPending.
		// onCreateOptionsMenu then shows the spinner.
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		}
		else
		{
			this.refreshPending = true;
		}
	}

	final boolean isPlayingPlaylist()
	{
		// True only when both the service and a local list exist and the local list is the same
		// playlist as the service's.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// One Toast is created on first use and reused, so a new message replaces the text of
			// the previous one.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Exactly one of the two buttons is visible. Pause is shown only when playing is reported
		// and this list is the one playing; in every other case play is shown.
		boolean showPauseButton = false;

		if (isPlaying)
		{
			if (isPlayingPlaylist())
			{
				showPauseButton = true;
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (showPauseButton)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (showPauseButton)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder mode)
	{
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (mode)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode mode)
	{
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (mode)
			{
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private boolean hasPhone()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager also counts as having a phone; only PHONE_TYPE_NONE counts as
		// none.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	final void hideRefreshProgress()
	{
		// The pending flag is cleared as well, so a later onCreateOptionsMenu does not show the
		// spinner again.
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// ActivityLifecycleHelper is told before the default back handling runs.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// Helpers used by the broadcast receivers and the callback classes.

	static String formatTime(int position)
	{
		// Used by the service receiver to format a seek position for the clock.
		return TimeFormatter.format(position);
	}

	static void refreshListView(Audio58704 activity, ListView listView)
	{
		// Gives the playlist receiver access to the private updateListView.
		activity.updateListView(listView);
	}

	static boolean isCached(Audio58704 activity, String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the service gives for that URI.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the service, keeping the service's current track selected.
	static void syncServicePlaylist(Audio58704 activity, Playlist playlist)
	{
		// With no service or no playlist, nothing happens. If the service has no list yet, the
		// given list is simply handed over without any index or state copying.
		if ((activity.audioService != null) && (playlist != null))
		{
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				// When the service's list is identical to the activity's list, the index work is
				// skipped, and only the player state is copied before the hand-over.
				if (currentPlaylist.isIdentical(activity.playlist) == false)
				{
					// When the service plays a different playlist, the method returns without
					// giving it this one.
					if (currentPlaylist.isSamePlaylist(playlist) == false)
					{
						return;
					}

					int index = currentPlaylist.getCurrentIndex();
					// The service's index is kept if its item matches the service's current item.
					// Otherwise the current item is looked up in the new list, first by item and
					// then by URI. For example, a track at index 4 of the old copy that sits at
					// index 6 of the new list selects index 6.
					if ((index == -1)
							|| (AudioItem.isSame(currentPlaylist.getItem(index),
									activity.audioService.getCurrentItem()) == false))
					{
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = playlist.indexOf(audioItem);
							if (index == -1)
							{
								index = playlist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1, or one outside the list, leaves the new list's selection
					// unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}

				// The new list takes the service's player state, so the rows show the right state
				// once they redraw.
				playlist.setPlayerState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlayingControls(Audio58704 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	static void showCurrentTime(Audio58704 activity, String currentTime)
	{
		activity.setCurrentTimeText(currentTime);
	}

	static void resetProgressTimer(Audio58704 activity)
	{
		// Acts only when the time view has already been looked up. The timer is stopped and the
		// time is left visible.
		if ((activity.progressUpdater != null) && (activity.currentTimeView != null))
		{
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio58704 activity)
	{
		// The seek bar is looked up if needed, then set to 0 and the clock to "0:00".
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}

		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTimeText("0:00");
	}

	static void startProgressTimer(Audio58704 activity)
	{
		// Used for the paused state, both by the service receiver and after a playlist load.
		if (activity.progressUpdater != null)
		{
			activity.progressUpdater.start();
		}
	}

	static void updateModeIndicators(Audio58704 activity)
	{
		// Both indicators are redrawn from the stored preferences, not from the playlist object.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio58704 activity)
	{
		// Starts the first track through playTrack.
		activity.playTrack(0);
	}

	static boolean clearInitialSync(Audio58704 activity)
	{
		// This and the helpers below each reset one activity field and return the value they
		// stored: false, null or 0.
		activity.needsInitialSync = false;
		return false;
	}

	static AudioCacheStore clearPendingTask(Audio58704 activity)
	{
		activity.pendingTask = null;
		return null;
	}

	static AudioItem clearTrackInfoItem(Audio58704 activity)
	{
		activity.trackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScrollY(Audio58704 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static ListLoadTask clearCurrentTask(Audio58704 activity)
	{
		activity.currentTask = null;
		return null;
	}
}
