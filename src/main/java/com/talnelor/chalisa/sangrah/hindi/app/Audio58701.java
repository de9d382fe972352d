/*
 * Lists a fixed set of tracks defined in resource arrays and controls their playback through a
 * bound AudioService. An AudioCacheService handles downloads, and a playlist manager service
 * loads, expands and saves the playlist. onCreate builds the playlist directly or asks the manager
 * for it. onStart binds both services and registers three receivers, whose callbacks write back
 * into the package-visible fields here; onStop saves, unbinds and unregisters. The playlist object
 * is shared with the service, and repeat and shuffle modes persist in shared preferences. Track
 * info is loaded under dialog 3 and shown in dialog 2.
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

/**
 * Lists the tracks of the Audio58701 playlist and controls their playback.
 */
public class Audio58701 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * True if the playlist should be re-synced with the audio service when the activity is
	 * first created.
	 */
	boolean needsPlaylistSync;

	/**
	 * Reference to a broadcast receiver for playback status updates.
	 */
	private Audio58701$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Reference to a broadcast receiver for ringtone status updates.
	 */
	private Audio58701$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Reference to a broadcast receiver for playlist load/expand status updates.
	 */
	private Audio58701$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Builds the share text for the specified track.
	 * @param trackInfo the AudioItem containing track metadata
	 * @return the text to share
	 */
	private String formatTrackText(AudioItem trackInfo) {
		// Starts empty, so a null item still yields the listening_to text formatted with an empty
		// title.
		String title = "";
		if (trackInfo != null) {
			title = trackInfo.getTitle();
			// Without a title, the uri stands in alone, and album, artist, year and the uri suffix
			// are all skipped.
			if (title == null || title.length() <= 0) {
				String displayName = trackInfo.getUri();
				if (displayName != null && displayName.length() > 0) {
					title = trackInfo.getUri();
				} else {
					title = "";
				}
			} else {
				String album = trackInfo.getAlbum();
				String artist = trackInfo.getArtist();
				String year = trackInfo.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parts present are joined with commas inside parentheses after the title. For
				// example, title "Aarti", no album, artist "A" and year "2001" give "Aarti (A,
				// 2001)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// showsUri appends the uri after a space, or alone when the title part is empty.
				if (trackInfo.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += trackInfo.getUri();
				}
			}
		}
		// The assembled text is the argument to the listening_to format string.
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Sets the specified item in the playlist as a ringtone, notification or alarm sound.
	 * @param trackIndex the index of the track
	 * @param ringtoneType one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		// Checks run in this order: external storage mounted, a playlist, a valid index with an
		// item, not a live stream, and a phone for the ringtone type. The first failure shows a
		// long toast and stops. getRingtoneTypeName throws IllegalArgumentException for any type
		// other than the three RingtoneManager types, including inside the failure toasts.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only TYPE_RINGTONE needs telephony; notification and alarm sounds go
						// ahead on devices without a phone.
						if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}

						// The service does the actual setting, and its RINGTONE_SET or ERROR
						// broadcast goes to SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						setRingtoneIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this,
							com.talnelor.chalisa.sangrah.hindi.app.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file.
	 * @param maxAgeInMilliseconds the maximum age of the saved playlist
	 */
	private void requestPlaylistLoad(long maxAgeInMilliseconds) {
		// Explicit intent to the playlist manager service; the outcome arrives at
		// PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes
		// 86400000 ms (one day) or 0, and onRestart passes one day.
		Intent loadIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.LOAD",
				(android.net.Uri) null,
				this, Audio58701_PlaylistManager.class);
		// The same file name is used by expandPlaylist and savePlaylist, so load, expand and save
		// all work on one saved playlist.
		loadIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
				"Audio58701_playlist.json");
		loadIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Installs the adapter on first use and afterwards only swaps the playlist into it. It then
	 * restores the scroll position saved by saveListPosition and, once per fresh start, syncs with
	 * the audio service. A null listView does nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {

				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio58701);

				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Activity-private preferences. With no saved position, both values default to 0, the
			// top of the list. The position is applied to getListView(), not to the listView
			// argument.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsPlaylistSync is true only when onCreate had no saved state. If the service
			// isn't bound yet, the flag stays set so a later call can still sync.
			if ((needsPlaylistSync) && (playlist != null) && (audioService != null)) {
				// Synchronize the service's playlist and our own
				boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback restarts at track 0 when the service has an auto-play pending, or is
				// active on a different playlist; otherwise the service keeps what it is playing.
				if (audioService.isAutoPlayPending() ||
						(audioService.isActive() && !playlistsMatch)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Sets the shuffle indicator icon in the music controls.
	 * @param playlistMode the playlist mode to show
	 */
	void updateShuffleIndicator(PlayOrder playlistMode) {
		// A view missing from the layout is skipped; any order other than SHUFFLE shows the off
		// icon.
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Set the shuffle indicator icon depending on the playlist mode
			switch (playlistMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the playlist mode.
	 * @param playlistMode the playlist mode to set
	 * @param status the status message to display for the user feedback
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String status) {
		// Both the activity's and the service's playlist get the new order, so the indicator and
		// playback agree.
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// Randomize the current playlist
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			// Shuffle the audio service's playlist when switching to shuffle mode, unless it is the
			// same playlist that the activity's playlist is displaying
			if (playlistMode == PlayOrder.SHUFFLE) {
				// When both fields refer to one object, it was already shuffled above, so a second
				// shuffle is skipped.
				if ((playlist == null) || (!servicePlaylist.isIdentical(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);

		// Stored under PLAYLIST_MODE in the shared AudioActivity preferences, where
		// getPlaylistMode reads it back; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// The options menu passes null, so only the on-screen shuffle toggle shows a toast.
		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}
	
	/**
	 * Sets the repeat indicator icon in the music controls.
	 * @param repeatMode the repeat mode to show
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		// As with shuffle, a missing view is skipped, and unknown modes show the off icon.
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Set the repeat indicator icon depending on the repeat mode
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().
						getDrawable(com.talnelor.chalisa.sangrah.hindi.app.R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode.
	 * @param repeatMode the repeat mode to set
	 * @param status the status message to display for the user feedback
	 */
	private void setRepeatMode(RepeatMode repeatMode, String status) {
		// Unlike setPlaylistMode, the service receives the mode directly rather than through its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Stored under REPEAT_MODE and read back by getRepeatMode; a null or empty status shows no
		// toast.
		SharedPreferences prefs = getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	/**
	 * Created lazily on the first message and then reused, so each call changes the text of one
	 * Toast instead of making another.
	 */
	private Toast statusToast = null;

	/**
	 * Shows a quick toast message at the bottom of the screen.
	 * @param message the text to display
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(Audio58701.this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Toggles the visibility states of the play and pause buttons.
	 * @param isPlaying should be true if the service is playing music, false otherwise
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The playing state counts only when the service plays this activity's playlist; otherwise
		// the play button shows. When both views are found, exactly one of them is visible
		// afterwards.
		isPlaying &= isPlayingPlaylist();
		// Both buttons are cached in fields and looked up on first use.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Plays the specified track by setting it as the current track in the playlist and starting
	 * the audio service.
	 * @param trackIndex the index of the track to play
	 */
	private void playTrack(int trackIndex) {
		// Requires an installed list adapter, which is dereferenced directly. trackIndex serves as
		// both the playlist index and the adapter position, so the two must correspond.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null) {
			// Without a bound service, only the playlist's current index changes.
			if (audioService != null) {
				// Set the audio service's playlist to match the
				// activity's playlist (ok to use same Playlist object)
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-play is turned off before the explicit play request with TRACK_INDEX is
				// sent through startService.
				audioService.setAutoPlay(false);
				Intent playerIntent = new Intent(audioService.getPlayAction(),
						(android.net.Uri) null, this, audioService.getClass());
				playerIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX", trackIndex);
				startService(playerIntent);
				// Dropping the cached title view makes the next updateSeekBar call, which checks
				// for null, reset the title from the service's now-playing text.
				trackTitleView = null;
				
				// If we aren't bound to the audio service, request binding; otherwise
				// update the progress bar position immediately
				if (!serviceConnected) {
					// bindRequested stops onStart from issuing a second bind while this one is
					// pending.
					bindRequested = true;
					bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	private TextView totalTimeView;

	/**
	 * Sets the text for the time_total view in the music controls (total time).
	 * @param totalTime the total time (ie: '1:30:59') to display
	 */
	private void setTotalTimeText(String totalTime) {
		// Looked up lazily; a missing view silently skips the update.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Gets a printable name for the specified ringtone type.
	 * @param ringtoneType the type of sound, such as RingtoneManager.TYPE_RINGTONE
	 * (this is not bit flags!)
	 * @return the appropriate string depending on the type requested
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Any value other than the three cases throws IllegalArgumentException, which propagates
		// out of setRingtone's toasts.
		String typeName = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				typeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				typeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				typeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return typeName;
	}

	/**
	 * The current track position.
	 */
	SeekBar seekBar;

	/**
	 * Package-visible so the audio service receiver can make it visible after stopping the
	 * progress timer; looked up lazily by setCurrentTimeText.
	 */
	TextView currentTimeView;

	/**
	 * Sets the text for the time_current view in the music controls (current time).
	 * @param currentTime the current time (ie: '1:30:59') to display
	 */
	void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * A view in the music controls used to show the title of the track currently playing.
	 */
	private TextView trackTitleView;
	/**
	 * The last title passed to setTrackTitle, kept even when the view is missing. It is saved in
	 * onSaveInstanceState and compared with the no_track text by the audio service receiver.
	 */
	String statusText;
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
	 * True if the activity's playlist matches the audio service's playlist.
	 * @return true if the activity is showing the playlist the audio service is using
	 */
	final boolean isPlayingPlaylist() {
		// False whenever the service is unbound or there is no playlist, which disables the seek
		// bar and makes prev/next act locally.
		boolean match = false;
		if ((audioService != null) && (playlist != null)) {
			match = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return match;
	}

	/**
	 * Used to determine if ringtones can be set (only if there is a phone available).
	 * @return <code>true</code> if the phone is available or <code>false</code> if not
	 */
	private boolean isPhoneAvailable() {
		// A null TelephonyManager counts as available; only PHONE_TYPE_NONE reports no phone.
		TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Gets an intent for sharing the current track.
	 */
	private Intent createShareIntent() {
		// Picks the text in order. First, the service's now-playing text when the service is
		// prepared, skipping empty or no_track text, with the current item's uri appended when it
		// shows its uri. Otherwise, the activity playlist's current item via formatTrackText.
		// Finally, the activity title wrapped in listening_to.
		String currentTrack = "";
		if ((audioService != null) && (audioService.isPrepared())) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) &&
					(!trackTitle.equals(getString(R.string.no_track)))) {
				currentTrack = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (currentTrack.length() > 0) {
						currentTrack += " ";
					}
					currentTrack += audioItem.getUri();
				}
			}
		} else {
			// A current index of -1 means no track is selected, so the fallback below is used.
			if ((playlist != null) &&
					(playlist.getCurrentIndex() != -1)) {
				currentTrack = formatTrackText(playlist.getCurrentItem());
			}
		}
		if (currentTrack.length() == 0) {
			currentTrack = getString(R.string.listening_to,
					ActivityUtils.getTitle(Audio58701.this, audioSource));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
		return shareIntent;
	}
	
	/**
	 * Set in onCreateOptionsMenu only while the refresh action is kept in the menu; null
	 * otherwise.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the options menu exists. It is saved across
	 * recreation and applied in onCreateOptionsMenu.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Shows the refresh button progress in the ActionBar.
	 */
	private void showRefreshProgress() {
		// With the menu item present, the spinner replaces the refresh icon at once.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.talnelor.chalisa.sangrah.hindi.app.R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu isn't ready yet; start the progress when it is created
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Hides the refresh button progress in the ActionBar.
	 */
	final void hideRefreshProgress() {
		// Also clears the deferred flag, so a spinner requested before the menu existed does not
		// appear later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Started by the Paused broadcast, and by the playlist receiver when the service is paused;
	 * stopped by the Stopped, Playing and Preparing broadcasts.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable58701(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressRunnable58701(this);

	/**
	 * Updates the seek bar with the current track position.
	 */
	final void updateSeekBar() {
		// Always looks the seek bar up again, since onStop nulls it. The bar is enabled only while
		// the service plays this activity's playlist; otherwise it is just disabled.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				// Before the service is prepared, only the progress is zeroed; duration, times and
				// title are left alone.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getPosition();
					// A position of -1 from the service shows as 0 and "0:00"; a duration of -1
					// likewise shows "0:00" as the total.
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int trackDuration = audioService.getDuration();
					if (trackDuration != -1) {
						setTotalTimeText(TimeFormatter.format(trackDuration));
					} else {
						setTotalTimeText("0:00");
					}
					// Only keep updating the seek bar while the player is playing
					if (audioService.isPlaying()) {
						// Re-posting only while playing means the one-second updates stop on their
						// own once playback pauses or stops.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A fresh listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener58701(Audio58701.this));
	
				// Re-evaluated here so the buttons match the service even when no state broadcast
				// has arrived.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and save it afterwards.
	 */
	final void expandPlaylist() {
		// Builds a playlist with only the id, expand mode, saved modes and owner class set, and
		// sends the manager the four track resource arrays and the file name. The result comes
		// back to PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR, and the receiver hides
		// the progress shown here.
		Intent expandIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.EXPAND",
				(android.net.Uri) null, getApplicationContext(), Audio58701_PlaylistManager.class);
		Playlist expandablePlaylist = new PlaylistBuilder(this).setId("Audio58701/playlist_448562_257169_58701")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (expandablePlaylist != null) {
			// The manager's static current playlist is set before the expand request is started.
			Audio58701_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio58701_track_files);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio58701_track_titles);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio58701_track_descriptions);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio58701_track_types);
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
					"Audio58701_playlist.json");
			// Asks the manager to save the playlist to the same file once expansion finishes.
			expandIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the existing playlist stays and the list is refreshed
			// from it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Gets the repeat mode saved in the preferences, falling back to the playlist, the audio
	 * service or OFF.
	 * @return the repeat mode
	 */
	final RepeatMode getRepeatMode() {
		// Preferences are read first, defaulting to OFF. The fallbacks to the playlist, the
		// service and OFF apply only when getSharedPreferences returns null. A stored name that
		// RepeatMode does not define makes valueOf throw IllegalArgumentException.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Gets the playlist mode saved in the preferences, falling back to the playlist, the audio
	 * service or SEQUENTIAL.
	 * @return the playlist mode
	 */
	final PlayOrder getPlaylistMode() {
		// Same order and failure behaviour as getRepeatMode, with SEQUENTIAL as the default.
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.talnelor.chalisa.sangrah.hindi.app.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// The playlist is published through the manager's static setter before the SAVE request
		// starts, the same hand-off expandPlaylist uses; a null playlist is handed over as is.
		Intent saveIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.action.SAVE",
				(android.net.Uri) null, this, Audio58701_PlaylistManager.class);
		saveIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.PlaylistManager.extra.FILENAME",
				"Audio58701_playlist.json");
		Audio58701_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track
	 * selected when the service's playlist matches the new one.
	 * @param newPlaylist the playlist that was loaded or expanded
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no bound service or a null newPlaylist, nothing happens. When the service has a
		// playlist: if it is the same object as the activity's playlist, only the player state is
		// copied. If it fails isSamePlaylist with newPlaylist, the method returns without touching
		// the service. Otherwise newPlaylist's current index is moved to the service's track. With
		// no service playlist, the new one is set directly.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Try getting the current track index from the service's playlist
					int track = servicePlaylist.getCurrentIndex();
					// The service playlist's index is used only when its item matches the
					// service's current item. Otherwise the current item is found in newPlaylist
					// by item, then by uri. For example, if service index 3 holds another item and
					// the current uri sits at index 5 in newPlaylist, index 5 is selected.
					if ((track == -1) || (!AudioItem.isSame(
							servicePlaylist.getItem(track), audioService.getCurrentItem()))) {
						// Otherwise look up the service's current track in the new playlist
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						if (serviceAudioItem != null) {
							track = newPlaylist.indexOf(serviceAudioItem);
							if (track == -1) {
								track = newPlaylist.indexOfUri(serviceAudioItem.getUri());
							}
						} else {
							track = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				// Copies the service's player state onto the new playlist before it replaces the
				// service's one.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Checks whether the specified track has been downloaded to the audio cache.
	 * @param uri the track's uri
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri) {
		// False while the cache service is unbound or for a null or empty uri; otherwise the file
		// at the path the service maps the uri to must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The audio service playing the tracks.
	 */
	AudioService audioService;

	/**
	 * The audio cache service.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Checked by onStart before binding the cache service, and cleared in onStop after unbinding.
	 */
	boolean cacheServiceConnected;

	/**
	 * True if the audio service is bound to the activity, false otherwise.
	 */
	boolean serviceConnected = false;

	/**
	 * True if the audio service is in the process of binding to the activity.
	 */
	private boolean bindRequested = false;

	/**
	 * The stream type read from the podcast preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The audio source id used for the action bar and the share text.
	 */
	int audioSource = -1;

	/**
	 * True if the app can set ringtones, otherwise false.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * True if the app can set notification sounds, otherwise false.
	 */
	private boolean notificationSoundEnabled = true;

	/**
	 * True if the app can set alarm sounds, otherwise false.
	 */
	private boolean alarmSoundEnabled = true;

	/**
	 * True if the app can share audio, otherwise false.
	 */
	private boolean shareEnabled = true;

	/**
	 * True if the options menu should allow sharing.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * True if the playlist can be expanded by the playlist manager.
	 */
	private boolean playlistIsExpandable;

	/**
	 * This podcast's playlist.
	 */
	Playlist playlist;

	boolean suppressRefresh = false;

	AudioCacheStore pendingRequest;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * List scroll state captured in onSaveInstanceState, restored in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable savedListState;
	/**
	 * Whether the options menu keeps the refresh item; saved across recreation.
	 */
	private boolean needRefreshAction;

    /**
     * Called when the activity starts.
     * @param savedInstanceState
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // The music controls are inflated from a ViewStub into this layout before any of their
        // views are looked up.
        setContentView(R.layout.audio_list);

        // Set up the music controls
        ViewStub controlsStub = (ViewStub)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.music_controls);
        if(controlsStub != null) {
	        controlsStub.setLayoutResource(com.talnelor.chalisa.sangrah.hindi.app.R.layout.music_controls);
	        // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
	        controlsStub.setInflatedId(-1);
	        View controlsView = controlsStub.inflate();
	        if (controlsView == null) {
	        	controlsStub.setVisibility(View.GONE);
	        } else {
		        // Set the track title text color
		        TextView titleView = (TextView)controlsView.findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.track_title);
		        if (titleView != null) {
		        	try {
		        		titleView.setTextColor(ColorParser.parseColor("#bebebe"));
		        	} catch (IllegalArgumentException e) {
		        		// Keep the default text color
		        	}
		        }
	        }
        }

        // The six control views share onClick, which dispatches on view id; any view missing from
        // the layout is skipped.
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.next);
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
        
        // Set the action bar title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	// Home-as-up is enabled, with its style chosen by the shared HomeAsUpResolver for the
        	// "list" screen.
        	ActivityUtils.setHomeAsUp(actionBar,
        		true, actionBarStyler.shouldUseHomeAsUp(this, "list"));
    		ActivityUtils.setTitle(actionBar, R.string.Audio58701_activity_title);
        }
        
        // Set up the data source
        ListView listView = getListView();
        // Long-pressing a row opens the track menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.background_image);
        if (backgroundImage != null) {
			// The background image comes from resources; onDestroy clears its drawables.
			ImageLoader.loadImage(backgroundImage,
					getResources(), R.drawable.audio58701_background_image);
        }
        
        View frosting = findViewById(com.talnelor.chalisa.sangrah.hindi.app.R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7F333333);
        }

        // Restore the track info dialog state
        boolean hasTrackInfo;
        // Restores the track info dialog fields and the refresh flags that onSaveInstanceState
        // wrote under the same keys.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	// hasTrackInfo is true when a track info load was pending or the dialog was showing.
        	hasTrackInfo = (trackInfoItem != null) || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	// Re-applies the saved title so the controls keep it after recreation.
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	hasTrackInfo = false;
        }
        // Only a fresh start syncs the list with the service; a recreated activity never restarts
        // the service's playback through updateListAdapter.
        needsPlaylistSync = savedInstanceState == null;

        // When the manager is not already loading or expanding, an expandable playlist is
        // requested from the manager, and a fixed one is built here from the resource arrays and
        // shown at once. While the manager is busy, its result arrives through the receiver
        // registered in onStart.
        if (!Audio58701_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58701_track_types,
        			R.array.Audio58701_track_files);
        	if (playlistIsExpandable) {
        		needRefreshAction = true;
        		// When a track info dialog was showing or loading, the age passed is 0 instead of
        		// one day (86400000 ms).
        		requestPlaylistLoad(!showingTrackInfo && !hasTrackInfo ? 86400000L : 0L);
        	} else {
        		playlist = new PlaylistBuilder(this).setId("Audio58701/playlist_448562_257169_58701")
        				.setTracks(this, R.array.Audio58701_track_files, R.array.Audio58701_track_titles,
        						R.array.Audio58701_track_descriptions, R.array.Audio58701_track_types)
        				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
        				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        		updateListAdapter(listView);
        	}
        } else {
        	if (savedInstanceState == null) {
        		// A recreated activity has already restored both flags from its saved state.
        		needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
        				R.array.Audio58701_track_types, R.array.Audio58701_track_files);
        	}
        	// Restores the refresh spinner for an expand still in progress.
        	if (Audio58701_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        
        // Get initial rotation value
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }

    @Override
    public void onBackPressed() {
    	ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Adds the track options to the context menu of a list item.
	 * @param menu the context menu to show
	 * @param v the list view
	 * @param menuInfo the adapter info of the selected item
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo menuInfo2 =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id carries the list position; onContextItemSelected adds listOffset to it
		// to get the track index.
		int trackIndex = menuInfo2.position + listOffset;
        // With no playlist or an invalid index, nothing beyond what super added goes into the
        // menu.
        if(playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Group ids encode the action handled in onContextItemSelected: 6 info, 1
                // ringtone, 2 notification, 3 alarm, 4 share, 12 download, 19 delete the cached
                // copy.
                menu.add(6, menuInfo2.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if(ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, menuInfo2.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationSoundEnabled) {
                menu.add(2, menuInfo2.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmSoundEnabled) {
                menu.add(3, menuInfo2.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(4, menuInfo2.position, 0, R.string.audio_context_menu_share);
            }
            // A track with a URL is offered for download into the cache, or for deletion once cached.
            if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                // isCached needs the cache service bound; while it isn't, the download entry is
                // offered.
                if(isCached(audioItem.getUri())) {
                    menu.add(19, menuInfo2.position, 0, R.string.audio_context_menu_delete_cached);
                } else {
                    menu.add(12, menuInfo2.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
	}

    /**
     * Creates the dialogs to show on screen.
     * @param id the type of dialog to create (2 shows the track info, 3 the track info progress)
     * @return the Dialog object matching the requested id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the about dialog. Id 2 keeps its inflated view in trackInfoView so
        // onPrepareDialog can fill it. Id 3 is an indeterminate progress dialog whose load
        // onPrepareDialog starts. Other ids go to super.
        Dialog dialog = null;
        switch (id) {
        case 0:
        	dialog = DialogFactory.createAboutDialog(this);
        	break;
        case 2:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener58701(this))
                .setOnCancelListener(new PlaybackCancelListener58701(this)).create();
            break;
        case 3:
			final ProgressDialog progressDialog;
			dialog = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener58701(this));
			break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Creates the options menu.
     * @param menu
     * @return true if processed, otherwise false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);

    	// The share intent is built when the menu is created, so its text reflects the track at
    	// that time.
    	if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	    		ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
	    		// The action provider records share history in share_history.xml.
	    		provider.setShareHistoryFileName("share_history.xml");
	    		provider.setShareIntent(createShareIntent());
	        }
    	} else {
    		menu.removeItem(R.id.share);
    	}
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needRefreshAction is set; a spinner requested earlier
        // is applied now that the item exists.
        if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
    	return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Called at the end of the activity's life cycle.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
        // Cancels a running track info load and drops the references to the item, the service and
        // the background drawables.
        if (trackInfoLoader!=null) {
        	trackInfoLoader.cancel(true);
        	trackInfoLoader = null;
        }
        trackInfoItem=null;
		audioService = null;
        
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}
    
    /**
     * Plays the clicked track.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {	
		// listOffset maps the row position to a track index; negative results are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, v, position, id);
    }
    
    /**
     * Handles item action bar selections.
     * @param item the selected item
     * @return true if processed, otherwise false
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), (android.net.Uri) null,
							Audio58701.this, audioService.getClass()));
				}
				processed = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter can restore it after the
				// expand.
				saveListPosition();
				expandPlaylist();
				processed = true;
				break;
			case R.id.share:
				// Uses the same text as the share action provider in the menu.
				startActivity(createShareIntent());
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				// Shuffle items report false, so handling continues to ActivityUtils and super
				// below.
				processed = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.repeat_mode_off:
				processed = false;
				// Repeat items count as handled only when a playlist is present.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				processed = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				processed = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.goto_current_track:
				// This screen always reports that there is no current track.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			default:
				processed = false;
		}
		// Unhandled items try ActivityUtils first, then the superclass.
		if (!processed) {
			if (!ActivityUtils.handleOptionsItem(this, item) &&
					!super.onOptionsItemSelected(item)) {
				processed = false;
			} else {
				processed = true;
			}
		}
		return processed;
	}

    /**
     * Saves the list position when the activity is paused.
     */
    @Override
    protected void onPause() {
    	ActivityLifecycleHelper.onPause(this);
    	super.onPause();
        // The position is saved on every pause so updateListAdapter can restore it later.
        saveListPosition();
    	retainingConfiguration = false;
    }
    
    /**
     * Fills the track info dialog, or starts loading the track info for the progress dialog.
     * @param id
     * @param dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Dialog 2 shows the stored track info. For each info field, the heading, line and text
    	// are hidden when the value is null or empty.
    	if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}


				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The ScrollRunnable58701 is posted, so it runs after the scroll
							// view's current layout pass rather than immediately.
							scrollView.post(new ScrollRunnable58701(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts loading info for trackInfoItem, chosen by kind: live streams use
			// RemoteInfoTask, assets use MetadataTask on the asset file, and other items use
			// UrlLoadTask. The task is kept in trackInfoLoader so onDestroy can cancel it.
			final AudioItem finalItem = trackInfoItem;
			if (finalItem!=null) {
				if (finalItem.getType().isLiveStream()) {
					trackInfoItem = finalItem;
					final TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this,finalItem);
					RemoteInfoTask playlistLoader = new RemoteInfoTask(callback);
					trackInfoLoader = playlistLoader;
					playlistLoader.execute(finalItem.getUri());
				} else {
					trackInfoItem = finalItem;
					final TrackInfoCallback58701 callback = new TrackInfoCallback58701(this,finalItem);
					if (finalItem.isAsset()) {
						final MetadataTask metadataLoader = new MetadataTask(callback);
						trackInfoLoader = metadataLoader;
						try {
							String trimedUrl = finalItem.getUri();
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path; for example,
							// folder "audio" and uri "t1.mp3" open "audio/t1.mp3".
							if ((folderName != null) && (!"".equals(folderName))) {
								trimedUrl = folderName+"/"+trimedUrl;
							}
							metadataLoader.execute(getAssets().openFd(trimedUrl));
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the loader and item are cleared and
							// TrackInfoRunnable58701 is posted for the item.
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(
									new TrackInfoRunnable58701(this, finalItem));
							}
						}
					} else {
						final UrlLoadTask urlLoader = new UrlLoadTask(callback);
						trackInfoLoader = urlLoader;
						urlLoader.execute(finalItem.getUri());
					}
				}
			} else {
				// With no item, TrackInfoErrorRunnable58701 is posted instead of starting a load.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable58701(this));
				}
			}
		}
    }

	/**
	 * Checks the current shuffle and repeat modes in the options menu.
	 * @param menu
	 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
    	if (shuffleParent != null) {
    		SubMenu shuffleMenu = shuffleParent.getSubMenu();
    		if (shuffleMenu != null) {
    			// Checks the submenu items matching the modes stored in preferences, so the menu
    			// follows changes made with the on-screen toggles.
    			PlayOrder playlistMode = getPlaylistMode();
    			MenuItem shuffleItem = shuffleMenu.findItem(
    					(playlistMode == PlayOrder.SEQUENTIAL)
    						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (shuffleItem != null) {
    				shuffleItem.setChecked(true);
    			}
    		}
    	}
    	
    	MenuItem repeatParent = menu.findItem(R.id.repeat_mode);
    	if (repeatParent != null) {
    		SubMenu repeatMenu = repeatParent.getSubMenu();
    		if (repeatMenu != null) {
    			RepeatMode repeatMode = getRepeatMode();
    			int resId = 0;
    			switch (repeatMode) {
    				case OFF:
    					resId = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK:
    					resId = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS:
    					resId = R.id.repeat_mode_all;
    					break;
    				default:
    					resId = R.id.repeat_mode_off;
    					break;
    			}
    			MenuItem repeatItem = repeatMenu.findItem(resId);
    			if (repeatItem != null) {
    				repeatItem.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads or expands an expandable playlist when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. Status EXPANDED re-runs the expand, SAVED
        // reloads with a one-day age, and any other status changes nothing.
        if (playlistIsExpandable) {
	        ActivityLifecycleHelper.onRestart();

			PlaylistStatus loadStatus = Audio58701_PlaylistManager.readStatus(this);
			if (loadStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if ((loadStatus == PlaylistStatus.SAVED)) {
		    	requestPlaylistLoad(86400000L);
			}
		}
    }     

    /**
     * Restore list scroll position when rotating.
     * @param icicle
     */
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
    	super.onRestoreInstanceState(icicle);
	    // Stored here and applied in onResume.
	    savedListState = icicle.getParcelable("listState");
    }
  
    /**
     * Restores the saved list scroll position.
     */
    @Override
    protected void onResume() {
    	super.onResume();
		// Cleared after use, so a later resume does not jump back to the old position.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
    	ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfiguration = true;
    	return super.onRetainNonConfigurationInstance();
    }
	
	/**
	 * Saves the list position and the track info dialog state.
	 * @param outState used for saving the instance state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
    	// Keys match the ones read in onCreate and onRestoreInstanceState.
    	savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// The item is written only when present, so onCreate reads null when no load was pending.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the track info dialog is showing and its
		// view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		outState.putString("StatusText", statusText);
	}

    /**
     * Called when the activity is becoming visible to the user.
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ActivityUtils.refreshActionBar(getSupportActionBar(), audioSource);
		// The player type is re-read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
        
    	/*
		 * Bind to the music service.
		 */
        if (!serviceConnected && !bindRequested) {
            // bindRequested is set here and in playTrack while a bind is pending, and
            // serviceConnected is cleared in onStop, so a start does not bind twice.
            bindRequested = true;
        	Intent playerIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START",
        			(android.net.Uri) null, this, AudioService.class);
		    // The same PLAYER_TYPE value of 0 accompanies the play button's request.
		    playerIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start unless already connected; onStop unbinds it.
        if (!cacheServiceConnected) {
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Receivers are created only when null. onStop unregisters and nulls them, so each start
        // registers one of each.
        if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.broadcast.STATE_CHANGED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.POSITION_CHANGED");
			// TRACK_CHANGED is registered, but the audio service receiver has no branch for it.
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.TRACK_CHANGED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58701$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
        }

        if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio58701$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
        }

        if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.Audio58701.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio58701$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
        }

        // Updates the controls from whatever service state is already available; with no service,
        // the seek bar is just disabled.
        updateSeekBar();
        // A new CacheSyncTask58701 runs on every start and is cancelled in onStop.
        trackInfoTask = new CacheSyncTask58701();
        trackInfoTask.audio = this;
        trackInfoTask.execute();
	}

    /**
     * Saves an expandable playlist, unbinds from the audio service and removes the receivers.
     */
    @Override
    protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistIsExpandable && !Audio58701_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
        }
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbind from the music service.
		if (serviceConnected) {
	    	unbindService(audioConnection);
	    	serviceConnected = false;
	    	// Resetting bindRequested lets the next onStart bind again.
	    	bindRequested = false;
		}
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}

		// Remove the broadcast receiver
		if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
		}

		// Remove the set ringtone receiver
		if (setRingtoneReceiver != null) {
	        unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
		}

		// Remove the load/expand playlist receiver
		if (playlistManagerReceiver != null) {
	        unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
		}
    	
    	// Cached views are dropped so they are looked up again after a restart.
    	trackTitleView = null;
    	seekBar = null;
        // Hides the spinner and clears any deferred progress request.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The track info loader.
	 */
	ListLoadTask trackInfoLoader;
    
    /**
	 * The current track being displayed in the track info dialog.
	 */
	AudioItem trackInfoItem;
	/**
	 * The track info strings are saved in onSaveInstanceState, restored in onCreate and shown by
	 * dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Started in onStart and cancelled in onStop.
	 */
	private CacheSyncTask58701 trackInfoTask;
    private View trackInfoView;
	int trackInfoScrollY;
    
    private ImageView backgroundImage;
    
    // True while the track info dialog is showing
    boolean showingTrackInfo;

	/**
	 * Created with the activity; used to post the track info result runnables from
	 * onPrepareDialog.
	 */
	private final Handler handler = new Handler();

	/**
	 * The audio service connection for binding/unbinding.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);

	/**
	 * Passed to bindService and unbindService for the cache service.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection58701(this);

	private static boolean shouldRefreshPlaylist = true;

	/**
	 * Added to list row positions to form track indices in the click and context menu handlers.
	 */
	private int listOffset;

	/**
	 * The display rotation read when the activity was created.
	 */
	private int displayRotation = -1;

	private static HomeAsUpResolver actionBarStyler = new HomeAsUpResolver();

	/**
	 * Saves the first visible row and its top offset in pixels, which updateListAdapter reads back
	 * through setSelectionFromTop. For example, row 7 scrolled 20 px above the top stores
	 * listIndex 7 and listTop -20. With no child views, the offset is 0. The playlist's player
	 * state and current index are stored too.
	 */
	private void saveListPosition() {
	   	int currentPosition = this.getListView().getFirstVisiblePosition();
 		View view = this.getListView().getChildAt(0);
   		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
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
	 * Called when a button is pressed.
     * @param view the button view
     */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the activity's playlist to the service and starts its current track, or
			// track 0 with no playlist.
			if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// PLAYER_TYPE 0 is passed with the play request, as in onStart's bind.
					Intent playerIntent = new Intent(audioService.getPlayAction(), (android.net.Uri) null,
							this, audioService.getClass());
					playerIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playerIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.PLAYER_TYPE", 0);
					startService(playerIntent);
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), (android.net.Uri) null,
							this, audioService.getClass()));
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), (android.net.Uri) null,
							this, audioService.getClass()));
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.prev) {
				// isPlayingPlaylist being true also guarantees audioService is non-null. When the
				// service plays another playlist, prev and next only move this playlist's cursor
				// and redraw the list.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), (android.net.Uri) null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), (android.net.Uri) null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a toast
				// for the new state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(com.talnelor.chalisa.sangrah.hindi.app.R.string.audio_shuffle_is_off));
				}
			} else if (viewId == com.talnelor.chalisa.sangrah.hindi.app.R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (repeatMode) {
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

    /**
     * Handles the context menu click for a track.
     * @param item the selected item to handle
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	// The item id is the list position set in onCreateContextMenu, and the group id selects
    	// the action; -1 goes straight to super.
    	int trackIndex = item.getItemId();
        if(trackIndex != -1) {
            // Compute track offset
            trackIndex += listOffset;
            AudioItem audioItem = null;
            Intent intent = null;
            switch (item.getGroupId()) {
                // Each ringtone group also checks its enable flag; setRingtone validates the
                // index.
                case 1:
                    if(ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(notificationSoundEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(alarmSoundEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if(shareEnabled) {
                        if(playlist != null) {
                            // Share builds the text with formatTrackText for the chosen item
                            // instead of the playing track.
                            audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String currentTrack = formatTrackText(audioItem);
								if (currentTrack.length() == 0) {
									currentTrack = getString(R.string.listening_to,
											ActivityUtils.getTitle(this, audioSource));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, currentTrack);
                            } else {
                                Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, com.talnelor.chalisa.sangrah.hindi.app.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if(playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if(audioItem != null) {
                        	audioItem.getType().isLiveStream();
                        	// Only records the item; showDialog(3) leads to onPrepareDialog, which
                        	// starts the load.
                        	trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                	break;
                case 11:
                    if(playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            // Downloads through the bound cache service when available, otherwise
                            // sends a DOWNLOAD request with AUTOPLAY true; group 12 does the same
                            // with AUTOPLAY false.
                            if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
								intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", true);
								startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
								intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
								startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Group 13 deletes the cache only through the bound service, while group 19
                    // falls back to a DELETE request.
                    if(playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if(audioItem != null) {
							audioCacheService.deleteCache(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                	break;
                case 16:
                    // Pause and stop act only on the track the service is currently on in this
                    // activity's playlist.
                    if(audioService != null && playlist != null
                    		&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if(audioService != null && playlist != null
                    		&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if(audioService != null && playlist != null) {
                        boolean positionReset;
                        // Seeks the service to 0 when it is on this track, and sets the cache
                        // service's progress for the uri to 0 when that service is bound. The list
                        // is redrawn when either reset happened.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                            	audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                        	audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        	positionReset = true;
                        } else {
                        	positionReset = false;
                        }
                        if (positionReset) {
                        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        	if (adapter != null) {
                        		adapter.notifyDataSetChanged();
                        	}
                        }
                    }
                    break;
                case 19:
                    if(playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if(audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                intent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DELETE",
                                		null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping handled =
                    // true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
}
