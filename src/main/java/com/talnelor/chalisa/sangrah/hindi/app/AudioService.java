package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The player: plays the tracks of the playlist a screen hands it on one MediaPlayer, answers the
 * play, pause, stop, next and previous intents and broadcasts each change to the screens.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String PREFIX = "com.talnelor.chalisa.sangrah.hindi.app.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

	private MediaPlayer player;
	private Playlist playlist;
	/** The track loaded into the player. */
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private PlayerType playerType = PlayerType.STREAM;
	private boolean prepared;
	/** True when the current track plays from its URL rather than from an asset or the cache. */
	private boolean streaming;
	/** A new service asks the first screen to start its first track, until a screen says otherwise. */
	private boolean autoPlay = true;
	private AudioCacheStore cache;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cache = (AudioCacheStore) ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cache = null;
		}
	};

	@Override
	public void onCreate() {
		player = new MediaPlayer();
		// The partial wake lock keeps the CPU running for playback while the screen is off.
		player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The cache stays null until the connection arrives; until then open() streams every URL
		// track.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(cacheConnection);
		player.release();
		player = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/** START only brings the service up; the other actions are the ones get...Action() hands out. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// PLAYER_TYPE is an ordinal; without the extra the current type is kept, and a value out
		// of range throws.
		playerType = PlayerType.values()[intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType.ordinal())];
		String action = intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// -1 means no track was named.
			play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
		} else if (ACTION_PAUSE.equals(action)) {
			// A pause is ignored unless a track is playing, including while one is still
			// preparing.
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.next(AdvanceMode.MANUAL)) {
				playTrack(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.previous()) {
				playTrack(playlist.getCurrentIndex());
			}
		}
		// A service that is killed is not recreated with a null intent, so the intent here is
		// never null.
		return START_NOT_STICKY;
	}

	/** Resumes the paused track when it is the one asked for, else plays the track from its start. */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (index == -1) {
			// With no current track the first one plays; a current index of -1 gives 0.
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		// Resuming needs the same item as well as the same index, since a new playlist may hold
		// another track at that index.
		if (state == PlayerState.Paused && index == playlist.getCurrentIndex()
				&& AudioItem.isSame(currentItem, playlist.getItem(index))) {
			player.start();
			setState(PlayerState.Playing);
		} else {
			playTrack(index);
		}
	}

	private void playTrack(int index) {
		if (!playlist.isValidIndex(index)) {
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		// setDataSource is only allowed on a reset (idle) player, so the reset must come before
		// open().
		player.reset();
		prepared = false;
		// The screens get the new title before preparing starts, so it shows while the track
		// loads.
		sendBroadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
		sendBroadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		setState(PlayerState.Preparing);
		try {
			open(currentItem);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A failed open is handled like a player error: playback stops and ERROR is broadcast.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** Sets the track's asset, its cached file or its URL as the player's data source. */
	private void open(AudioItem item) throws IOException {
		String uri = item.getUri();
		streaming = false;
		if (item.isAsset()) {
			// Asset tracks stand in the playlist's folder, as the screens open them.
			String folder = playlist.getFolder();
			// For example, folder "music" and uri "a.mp3" open the asset "music/a.mp3".
			AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor may be closed once setDataSource has returned.
			fd.close();
		} else if (cache != null && cache.isCached(uri)) {
			// A cached file is used before the URL, so a downloaded track plays without the
			// network.
			player.setDataSource(cache.getFilePath(uri));
		} else {
			streaming = true;
			player.setDataSource(uri);
		}
	}

	private void stop() {
		player.reset();
		prepared = false;
		setState(PlayerState.Stopped);
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		sendBroadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
				.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType.ordinal()));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set before Playing is broadcast, so position and duration can be read as
		// soon as screens hear of it.
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	/** The playlist's repeat mode and play order decide what follows; without a next track playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC)) {
			playTrack(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		sendBroadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
				getString(R.string.audio_error, getNowPlayingText())));
		// Returning true marks the error as handled, so onCompletion is not called after it.
		return true;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		// Only the reference changes; refresh() gives the new playlist the player's state.
		this.playlist = playlist;
	}

	/** Gives the playlist just handed over the player's state. */
	void refresh() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	void setPlayOrder(PlayOrder order) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The order is shuffled afresh each time SHUFFLE is set.
				playlist.shuffle();
			}
		}
	}

	PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	PlayerState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	boolean isPaused() {
		return state == PlayerState.Paused;
	}

	/** Playing or paused or about to play a track. */
	boolean isActive() {
		return state != PlayerState.Stopped;
	}

	boolean isStreaming() {
		return streaming;
	}

	/** A track is loaded, so position and duration can be read. */
	boolean isPrepared() {
		return prepared;
	}

	boolean isAutoPlayPending() {
		return autoPlay;
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	/** Milliseconds into the current track. */
	int getPosition() {
		// Before preparing finishes, the position and duration read as 0 rather than being asked
		// of the player.
		return prepared ? player.getCurrentPosition() : 0;
	}

	int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			// POSITION_CHANGED is sent only when a seek was actually made.
			sendBroadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", position));
		}
	}

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
