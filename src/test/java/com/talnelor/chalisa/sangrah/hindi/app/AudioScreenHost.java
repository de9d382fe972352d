package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Hosts an Audio screen under Robolectric as the device would: bindService answers with the
 * binders of one AudioService and one AudioCacheService, and the intents sent to startService are
 * run by the services they name. MediaPlayer takes any data source as a ten-second track. Used by
 * the Audio screen tests and the start command, with the checks that every Audio screen passes.
 */
final class AudioScreenHost {
	/**
	 * All intents and bindings go through this one application, which the shadow records.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final AudioCacheService cacheService;
	final AudioService audioService;
	/** Intents for services that the host does not run, such as SetRingtoneService. */
	final List<Intent> notRun = new ArrayList<>();
	/** The controller of the screen that open started. */
	ActivityController<? extends Activity> controller;

	AudioScreenHost() {
		// Every data source gets a 10000 ms duration and no preparation delay. That is why the
		// screens show "0:10" as the total.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The intents that the screens and AudioService bind with.
		cacheService = Robolectric.setupService(AudioCacheService.class);
		answer(new Intent(app, AudioCacheService.class), cacheService);
		audioService = Robolectric.setupService(AudioService.class);
		answer(new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, app, AudioService.class), audioService);
		// Binding with the play action reaches the same AudioService as binding with START.
		answer(new Intent(audioService.getPlayAction(), null, app, AudioService.class), audioService);
	}

	private void answer(Intent intent, Service service) {
		// onBind is called once here, and bindService with this intent is answered with that
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	/** Opens the launcher's entry with this title, as a tap on it does, and runs what the screen starts. */
	<T extends Activity> T open(Class<T> screen) {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The launcher row is the screen's index in Launcher.SCREENS. A class that is not listed
		// there gives -1.
		int position = java.util.Arrays.asList(Launcher.SCREENS).indexOf(screen);
		launcher.getListView().performItemClick(null, position, position);
		// The screen is built from the intent that the launcher actually started, so it gets the
		// extras that a tap gives.
		ActivityController<T> opened = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity());
		// The controller is kept for the recreate and the restart cycles in the checks below.
		controller = opened.setup().visible();
		run();
		return opened.get();
	}

	/** Runs the started services and the main looper until nothing more is started. */
	void run() {
		shadowOf(Looper.getMainLooper()).idle();
		// The loop runs until no intent is left, so services started by other services are run
		// too.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app)
				.getNextStartedService()) {
			String name = intent.getComponent().getClassName();
			// Only intents to the cache service that have no action are skipped. Those that have
			// an action are start commands.
			if (name.equals(AudioCacheService.class.getName()) && intent.getAction() == null) {
				// Robolectric lists the intents of bindService calls here too.
			} else if (name.equals(AudioService.class.getName())) {
				audioService.onStartCommand(intent, 0, 1);
			} else if (name.equals(AudioCacheService.class.getName())) {
				cacheService.onStartCommand(intent, 0, 1);
			} else {
				try {
					Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
					// SetRingtoneService is left out so that checkContextMenu can inspect its
					// intents in notRun.
					if (IntentService.class.isAssignableFrom(cls) && cls != SetRingtoneService.class) {
						// onHandleIntent is protected, so it is invoked by reflection. invoke
						// dispatches to the subclass's override and runs it on this thread.
						Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
						handle.setAccessible(true);
						handle.invoke(Robolectric.buildService(cls, intent).create().get(), intent);
					} else {
						notRun.add(intent);
					}
				} catch (ReflectiveOperationException e) {
					// An unknown class or a failed call fails the test.
					throw new AssertionError(e);
				}
			}
			// The looper is idled after each service, because work it posts may start further
			// services.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the view with this id on the screen. */
	void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		run();
	}

	/** Chooses the options-menu entry with this id. */
	void option(SherlockListActivity screen, int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		// The menu is inflated from the resource and not from onCreateOptionsMenu, so id must be
		// an entry in audio_list_options_menu.
		screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		run();
	}

	/** Long-press on a row, then the context-menu entry of this group; false when there is none. */
	boolean contextAction(SherlockListActivity screen, int position, int group) {
		MenuItem item = contextEntry(screen, position, group);
		if (item == null) {
			return false;
		}
		screen.onContextItemSelected(item);
		run();
		return true;
	}

	/** The context-menu entry of this group that a long-press on a row offers, or null. */
	private static MenuItem contextEntry(SherlockListActivity screen, int position, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// There is no row view. The position and the id are both set to position.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** Waits for work on background threads (info tasks, downloads) to be done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// This polls up to 500 times at 10 ms, about five seconds, idling the main looper between
		// polls.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The text of the TextView with this id. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the ImageView with this id shows. */
	static int shown(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void idleFor(long millis) {
		// This advances the looper's clock, so runnables posted with a delay come due and run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Play and the controls: a tap on the second of the screen's three tracks plays it and the time label moves; pause,
	 * play, prev, next, the seek bar and stop; the repeat modes through the indicator and the options menu, and shuffle
	 * through the indicator and the menu, each shown by its indicator.
	 */
	void checkPlayAndControls(SherlockListActivity screen) {
		// Every screen must list three tracks. Rows 0, 1 and 2 are Track 1, Track 2 and Track 3.
		assertEquals(3, screen.getListView().getAdapter().getCount());
		assertEquals(R.drawable.ic_indicator_repeat_off, shown(screen, R.id.indicator_repeat));

		screen.getListView().performItemClick(null, 1, 1);
		run();
		assertEquals("Track 2", audioService.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, audioService.getState());
		assertEquals("Track 2", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// The time label moves once a second.
		idleFor(2500);
		assertEquals("0:02", text(screen, R.id.time_current));
		assertEquals("0:10", text(screen, R.id.time_total));

		click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(screen, R.id.play);
		assertEquals(PlayerState.Playing, audioService.getState());
		click(screen, R.id.prev);
		assertEquals("Track 1", audioService.getCurrentItem().getTitle());
		click(screen, R.id.next);
		assertEquals("Track 2", audioService.getCurrentItem().getTitle());

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The seek is reported as coming from the user: 5000 ms, which shows as "0:05".
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		run();
		assertEquals(5000, audioService.getPosition());
		assertEquals("0:05", text(screen, R.id.time_current));

		option(screen, R.id.stop);
		assertEquals(PlayerState.Stopped, audioService.getState());
		assertEquals("0:00", text(screen, R.id.time_current));

		// Each tap on the repeat indicator moves on from OFF to one track, all tracks and back to OFF; the options menu
		// and the shuffle indicator set the modes too.
		setMode(screen, R.id.indicator_repeat_box, RepeatMode.ONE_TRACK, PlayOrder.SEQUENTIAL);
		setMode(screen, R.id.indicator_repeat_box, RepeatMode.ALL_TRACKS, PlayOrder.SEQUENTIAL);
		setMode(screen, R.id.indicator_repeat_box, RepeatMode.OFF, PlayOrder.SEQUENTIAL);
		setMode(screen, R.id.repeat_mode_single, RepeatMode.ONE_TRACK, PlayOrder.SEQUENTIAL);
		setMode(screen, R.id.repeat_mode_all, RepeatMode.ALL_TRACKS, PlayOrder.SEQUENTIAL);
		// Shuffle leaves the repeat mode as it was, ALL_TRACKS.
		setMode(screen, R.id.indicator_shuffle_box, RepeatMode.ALL_TRACKS, PlayOrder.SHUFFLE);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		setMode(screen, R.id.shuffle_mode_off, RepeatMode.ALL_TRACKS, PlayOrder.SEQUENTIAL);
		setMode(screen, R.id.shuffle_mode_on, RepeatMode.ALL_TRACKS, PlayOrder.SHUFFLE);
	}

	/**
	 * Refresh while the second track plays: the refresh progress shows until the playlist manager has rebuilt the
	 * list, which still marks the second track as playing, and Next goes on to the third.
	 */
	void checkRefreshKeepsThePlayingTrack(SherlockListActivity screen) {
		screen.getListView().performItemClick(null, 1, 1);
		run();
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		com.actionbarsherlock.view.MenuItem refresh = menu.findItem(R.id.refresh);
		assertTrue(screen.onOptionsItemSelected(refresh));
		// The refresh progress is an action view on the item, and it must be there before the
		// services run.
		assertNotNull(refresh.getActionView());
		run();
		// Once the rebuild has run, the action view is removed again.
		assertNull(refresh.getActionView());
		// A new row view is taken from the adapter, so it reflects the rebuilt list.
		View row = screen.getListView().getAdapter().getView(1, null, screen.getListView());
		ImageView state = (ImageView) row.findViewById(R.id.track_state);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(R.drawable.ic_indicator_playing, shadowOf(state.getDrawable()).getCreatedFromResId());
		click(screen, R.id.next);
		// Next after Track 2 reaches Track 3, so the rebuilt list kept the playing position.
		assertEquals("Track 3", audioService.getCurrentItem().getTitle());
	}

	/** Taps the indicator or chooses the options-menu entry with this id; the service and the indicators show the modes. */
	private void setMode(SherlockListActivity screen, int id, RepeatMode repeat, PlayOrder order) {
		// Indicator ids are in the layout and menu ids are not, so a null view means the entry
		// comes from the options menu.
		if (screen.findViewById(id) != null) {
			click(screen, id);
		} else {
			option(screen, id);
		}
		assertEquals(repeat, audioService.getRepeatMode());
		assertEquals(order, audioService.getPlayOrder());
		int[] repeatIcons = { R.drawable.ic_indicator_repeat_off, R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all };
		// The icons are indexed by ordinal, which relies on RepeatMode declaring OFF, ONE_TRACK
		// and ALL_TRACKS in that order.
		assertEquals(repeatIcons[repeat.ordinal()], shown(screen, R.id.indicator_repeat));
		assertEquals(order == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off,
				shown(screen, R.id.indicator_shuffle));
	}

	/** While paused the time label blinks each half second; once playing again it stays shown. */
	void checkTimeBlinksWhilePaused(SherlockListActivity screen) {
		screen.getListView().performItemClick(null, 0, 0);
		run();
		View time = screen.findViewById(R.id.time_current);
		click(screen, R.id.pause);
		// The visibility is read right after pause. Half a second later it must be different.
		int before = time.getVisibility();
		idleFor(500);
		assertNotEquals(before, time.getVisibility());
		click(screen, R.id.play);
		// 1500 ms covers more than one blink period, yet the label must stay visible throughout.
		idleFor(1500);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	/**
	 * Track info of the second track: once the lookup is done the dialog shows its title and description and no
	 * stream headings, and OK closes it.
	 */
	void checkTrackInfo(SherlockListActivity screen, BooleanSupplier showing) throws InterruptedException {
		// Group 6 on row 1 opens the track info of Track 2.
		assertTrue(contextAction(screen, 1, 6));
		await(showing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		TextView description = (TextView) dialog.findViewById(R.id.description_text);
		assertEquals("A higher short tone (placeholder).", description.getText().toString());
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled after OK, so the screen's dismiss handling runs before showing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(showing.getAsBoolean());
	}

	/**
	 * Track info of the first track, an asset, is still being looked up when the screen is made again, as on rotation:
	 * the new screen, whose playlist is not loaded yet, shows the progress dialog again and then the track's title.
	 */
	void checkTrackInfoAfterRotation(SherlockListActivity screen) throws InterruptedException {
		// Holds the lookup back, so that it is still running when the screen is made again.
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time. This gate is queued first, so the lookup queued
		// after it waits.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			assertTrue(contextAction(screen, 0, 6));
			controller.recreate();
			// Android shows the saved dialog again on the new screen; Robolectric leaves that to the test.
			controller.get().showDialog(3);
		} finally {
			// The gate is released in finally even if an assertion fails, or the serial executor
			// would stay blocked.
			gate.countDown();
		}
		await(() -> {
			// The latest alert may be null or may have no title view while only the progress
			// dialog is showing.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.title_text);
			return title != null && dialog.isShowing() && "Track 1".equals(title.getText().toString());
		});
	}

	/** With a track-info item set, its progress dialog starts the lookup; cancelling it stops the lookup and drops the item. */
	static void checkCancellingTheLookup(Activity screen, Supplier<AudioItem> item, Supplier<Object> task) {
		screen.showDialog(3);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Showing the progress dialog must have started a lookup.
		assertNotNull(task.get());
		// The dialog is cancelled, as back does, rather than dismissed. The cancel path is the one
		// that must stop the lookup.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(task.get());
		assertNull(item.get());
		assertFalse(progress.isShowing());
	}

	/**
	 * The context menu of the second track: ringtone, notification and alarm sound reach SetRingtoneService with the
	 * track and its playlist's folder, share sends its title, and an item gone by the time its entry is chosen gives a
	 * toast. Then a track served from 127.0.0.1 (set as the screen's playlist) is downloaded into the cache and deleted.
	 */
	void checkContextMenu(SherlockListActivity screen, Supplier<Playlist> playlist, Consumer<Playlist> setPlaylist)
			throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String extra = SetRingtoneService.class.getName();
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// Groups 1, 2 and 3 match types[0], types[1] and types[2].
		for (int i = 0; i < 3; i++) {
			assertTrue(contextAction(screen, 1, i + 1));
			// Each entry must add exactly one intent to notRun.
			assertEquals(i + 1, notRun.size());
			Intent intent = notRun.get(i);
			assertEquals(extra, intent.getComponent().getClassName());
			// -1 is the default, so a missing type extra fails the comparison.
			assertEquals(types[i], intent.getIntExtra(extra + ".RINGTONE_TYPE", -1));
			assertEquals("Track 2", intent.<AudioItem>getParcelableExtra(extra + ".AUDIO_ITEM").getTitle());
			assertEquals(playlist.get().getFolder(), intent.getStringExtra(extra + ".AUDIO_FOLDER"));
		}

		assertTrue(contextAction(screen, 1, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 2", share.getStringExtra(Intent.EXTRA_TEXT));

		// There is no row 3 among three tracks, so no share entry is offered.
		assertFalse(contextAction(screen, 3, 4));
		// The entry is chosen directly with no matching row, which makes the screen show its
		// toast.
		screen.onContextItemSelected(new ContextMenuBuilder(screen).add(4, 3, 0, "Share"));
		assertEquals("Could not get the selected item", ShadowToast.getTextOfLatestToast());

		HttpServer server = serveTrack();
		try {
			// The cached track's file must exist before group 19 deletes it.
			File file = new File(cacheService.getFilePath(cacheTrack(screen, server, playlist, setPlaylist)));
			assertTrue(file.exists());
			assertTrue(contextAction(screen, 0, 19));
			// The deletion finishes off the test thread, so the test polls for it.
			await(() -> !file.exists());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A cached track stays cached when the screen starts again with no network, where its file is needed; once the
	 * file is deleted behind the app's back, it is no longer cached when the screen starts again.
	 */
	void checkCacheSyncOnRestart(SherlockListActivity screen, Supplier<Playlist> playlist, Consumer<Playlist> setPlaylist)
			throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HttpServer server = serveTrack();
		try {
			String url = cacheTrack(screen, server, playlist, setPlaylist);
			assertTrue(cacheService.isCached(url));
			// With no active network the screen is offline, and a cached track's file is needed.
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			controller.pause().stop().restart().resume();
			// The screen's sync task runs on AsyncTask's serial executor: this runs once it is done.
			CountDownLatch synced = new CountDownLatch(1);
			// This runs only after the sync task that is queued ahead of it on the serial
			// executor.
			AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
			assertTrue(synced.await(5, TimeUnit.SECONDS));
			assertTrue(cacheService.isCached(url));
			// The file is deleted without the cache service knowing. The next restart must notice.
			assertTrue(new File(cacheService.getFilePath(url)).delete());
			controller.pause().stop().restart().resume();
			// The sync task must drop the track now that its file is gone.
			await(() -> !cacheService.isCached(url));
		} finally {
			server.stop(0);
		}
	}

	/** A server on 127.0.0.1 that serves a four-byte track. */
	private static HttpServer serveTrack() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.wav", exchange -> {
			// The track is four bytes long, "RIFF", and the content length matches the bytes
			// written.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("RIFF".getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Sets the server's track as the screen's playlist and downloads it into the cache; returns its url. */
	private String cacheTrack(SherlockListActivity screen, HttpServer server, Supplier<Playlist> playlist,
			Consumer<Playlist> setPlaylist) throws InterruptedException {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.wav";
		// The playlist keeps the screen's own playlist id, and only the tracks change.
		setPlaylist.accept(new PlaylistBuilder(screen).setId(playlist.get().getId())
				.addTracks(new String[] { url }, new String[] { "Track 3" }, new String[] { "" }, new String[] { "url" })
				.build());
		// Before the download, the cache does not hold the track, so no delete entry is offered.
		assertFalse(contextAction(screen, 0, 19));
		// Group 12 on row 0 starts the download of the served track.
		assertTrue(contextAction(screen, 0, 12));
		// Delete is offered once the screen finds the track in the cache.
		await(() -> contextEntry(screen, 0, 19) != null);
		return url;
	}
}
