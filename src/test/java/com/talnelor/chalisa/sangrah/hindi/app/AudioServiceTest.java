/*
 * Tests AudioService through the surface its screens use: a playlist is set and refreshed, and
 * play, pause, next, previous and stop arrive as start intents. Each step is checked against the
 * broadcasts sent and the service's getters. setUp hosts AudioCacheService for binding, creates
 * AudioService and keeps the instance its binder exposes; every helper works on that instance.
 * Broadcasts are read and cleared after each action, so each assertion sees only what the last
 * step caused. Time moves only when idle advances the main looper, which is how a 1000 ms track
 * reaches its end.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService bound and driven the way the screens drive it: a playlist handed over, then the
 * action intents it hands out. Robolectric's MediaPlayer stands in for the device: every URL is a
 * one-second track.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix of every extra key; send and broadcasts append the key name, as in TRACK_INDEX or
	 * STATE.
	 */
	private static final String EXTRA = "com.talnelor.chalisa.sangrah.hindi.app.extra.";

	private Application app;
	private AudioService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Gives every data source a 1000 ms duration and no preparation delay, so prepare
		// completes as soon as the looper idles.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Answers AudioService's bind to AudioCacheService with a live AudioCacheService instance;
		// this must be in place before AudioService is created.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
				new ServiceBinder(Robolectric.setupService(AudioCacheService.class)));
		Intent start = new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, app, AudioService.class);
		AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
		// Tests drive the instance the binder hands back, the same object a bound screen would
		// get.
		service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
		// Runs work that creation posted to the main looper before any test step.
		idle(0);
	}

	private Playlist playlist(RepeatMode repeat, String... uris) {
		List<AudioItem> tracks = new ArrayList<>();
		for (String uri : uris) {
			// The title is the text after the last slash, e.g. a.mp3; http addresses become URL
			// tracks, everything else ASSET.
			tracks.add(new AudioItem(uri, uri.substring(uri.lastIndexOf('/') + 1), "", uri.startsWith("http") ? TrackType.URL : TrackType.ASSET));
		}
		Playlist playlist = new Playlist("Test", "Test", tracks, -1, 0, repeat, PlayOrder.SEQUENTIAL, "Test");
		// The broadcasts that setPlaylist and refresh cause are read and discarded, so each test
		// starts from an empty list.
		service.setPlaylist(playlist);
		service.refresh();
		broadcasts();
		return playlist;
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, service.getClass());
		// -1 leaves out the TRACK_INDEX extra, as pause, next, previous and stop do.
		if (index != -1) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		// Idling after each command lets preparation and its state broadcasts finish before the
		// test reads them.
		idle(0);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The broadcasts sent since the last call, as action name and STATE / position / text. */
	private List<String> broadcasts() {
		List<String> seen = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Keeps the text after the last dot of the action, then adds the first extra found in
			// the order below: an action ending STATE_CHANGED with STATE Playing reads as
			// STATE_CHANGED Playing.
			String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			if (intent.hasExtra(EXTRA + "STATE")) {
				name += " " + intent.getStringExtra(EXTRA + "STATE");
			} else if (intent.hasExtra(EXTRA + "SEEK_POSITION")) {
				name += " " + intent.getIntExtra(EXTRA + "SEEK_POSITION", -1);
			} else if (intent.hasExtra(EXTRA + "NOW_PLAYING_TEXT")) {
				name += " " + intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT");
			} else if (intent.hasExtra(EXTRA + "ERROR_MESSAGE")) {
				name += " " + intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
			}
			seen.add(name);
		}
		// Clearing makes the next call return only newer broadcasts.
		shadowOf(app).clearBroadcastIntents();
		return seen;
	}

	@Test
	public void controlsPlayPauseResumeSeekNextPreviousStop() {
		Playlist playlist = playlist(RepeatMode.OFF, "http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3");

		send(service.getPlayAction(), 0);
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED a.mp3", "STATE_CHANGED Preparing",
				"STATE_CHANGED Playing"), broadcasts());
		assertEquals(1000, service.getDuration());

		// Pausing after 300 ms and resuming leaves the position at 300, so time spent paused is
		// not counted.
		idle(300);
		send(service.getPauseAction(), -1);
		assertEquals(Arrays.asList("STATE_CHANGED Paused"), broadcasts());
		send(service.getPlayAction(), playlist.getCurrentIndex());
		assertEquals(Arrays.asList("STATE_CHANGED Playing"), broadcasts());
		assertEquals(300, service.getPosition());

		service.seekTo(600);
		idle(0);
		assertEquals(Arrays.asList("POSITION_CHANGED 600"), broadcasts());
		assertEquals(600, service.getPosition());

		// Next from index 0 moves the playlist to 1 and repeats the change, text and preparing
		// sequence of the first play.
		send(service.getNextAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("b.mp3", service.getNowPlayingText());
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED b.mp3", "STATE_CHANGED Preparing",
				"STATE_CHANGED Playing"), broadcasts());

		send(service.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
		broadcasts();

		send(service.getStopAction(), -1);
		assertEquals(Arrays.asList("STATE_CHANGED Stopped"), broadcasts());
		assertFalse(service.isPrepared());
	}

	@Test
	public void trackEndFollowsRepeatMode() {
		Playlist playlist = playlist(RepeatMode.ONE_TRACK, "http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3");
		send(service.getPlayAction(), 0);
		broadcasts();
		// With ONE_TRACK, reaching the 1000 ms end restarts index 0, which shows as a fresh
		// track-change sequence.
		idle(1000);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED a.mp3", "STATE_CHANGED Preparing",
				"STATE_CHANGED Playing"), broadcasts());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 1);
		broadcasts();
		// With ALL_TRACKS, ending the last track wraps to index 0 and keeps playing.
		idle(1000);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 1);
		broadcasts();
		// With OFF, ending the last track stays at index 1 and sends a single Stopped broadcast.
		idle(1000);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(Arrays.asList("STATE_CHANGED Stopped"), broadcasts());
	}

	@Test
	public void trackThatCannotBeOpenedEndsInError() {
		// Opening this URL throws IOException, and the asset path names no existing asset, so both
		// tracks fail to open.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/gone.mp3"), new java.io.IOException("gone"));
		playlist(RepeatMode.OFF, "file:///android_asset/missing.mp3", "http://127.0.0.1/gone.mp3");

		send(service.getPlayAction(), 0);
		List<String> seen = broadcasts();
		// Only the fourth and fifth broadcasts are checked: a failed open ends in Stopped, then an
		// ERROR naming the track.
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play missing.mp3"), seen.subList(3, 5));

		send(service.getNextAction(), -1);
		seen = broadcasts();
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play gone.mp3"), seen.subList(3, 5));
		assertEquals(PlayerState.Stopped, service.getState());
	}
}
