package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio58687 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58687Test {
	private final AudioScreenHost host = new AudioScreenHost();

	private static String text(Audio58687 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Audio58687 screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(Audio58687 screen, int id) {
		screen.findViewById(id).performClick();
		host.run();
	}

	private void option(Audio58687 screen, int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		host.run();
	}

	/** Long-press on a row, then the context-menu entry of this group. */
	private boolean contextAction(Audio58687 screen, int position, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(),
				new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				host.run();
				return true;
			}
		}
		return false;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Playlist oneTrack(Audio58687 screen, String file, String type) {
		return new PlaylistBuilder(screen).setId("Audio58687/playlist_448562_257169_58687")
				.addTracks(new String[] { file }, new String[] { "Track 3" }, new String[] { "Track three." }, new String[] { type })
				.build();
	}

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		Audio58687 screen = host.open(Audio58687.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		host.run();
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0:02", text(screen, R.id.time_current));
		assertEquals("0:10", text(screen, R.id.time_total));

		// While paused the time label blinks.
		click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		click(screen, R.id.play);
		assertEquals(PlayerState.Playing, host.audioService.getState());
		click(screen, R.id.prev);
		assertEquals("Track 1", host.audioService.getCurrentItem().getTitle());
		click(screen, R.id.next);
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		host.run();
		assertEquals(5000, host.audioService.getPosition());
		assertEquals("0:05", text(screen, R.id.time_current));

		option(screen, R.id.stop);
		assertEquals(PlayerState.Stopped, host.audioService.getState());
		assertEquals("0:00", text(screen, R.id.time_current));

		option(screen, R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, shown(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(screen, R.id.indicator_shuffle));
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheDetailsAndOkClosesIt() throws Exception {
		Audio58687 screen = host.open(Audio58687.class);
		assertTrue(contextAction(screen, 1, 6));
		await(() -> screen.showingTrackInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		TextView description = (TextView) dialog.findViewById(R.id.description_text);
		assertEquals("A higher short tone (placeholder).", description.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.showingTrackInfo);
	}

	/** An asset that can't be opened still gets the dialog, with the item's own title and text. */
	@Test
	public void trackInfoOfAMissingAssetShowsTheItemText() {
		Audio58687 screen = host.open(Audio58687.class);
		screen.playlist = oneTrack(screen, "missing.wav", "asset");
		assertTrue(contextAction(screen, 0, 6));
		assertTrue(screen.showingTrackInfo);
		assertNull(screen.trackInfoTask);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 3", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Track three.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio58687 screen = host.open(Audio58687.class);

		assertTrue(contextAction(screen, 0, 1));
		assertTrue(contextAction(screen, 0, 2));
		assertTrue(contextAction(screen, 0, 3));
		assertEquals(3, host.notRun.size());
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			Intent intent = host.notRun.get(i);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", -1));
			AudioItem item = intent.getParcelableExtra(SetRingtoneService.class.getName() + ".AUDIO_ITEM");
			assertEquals("Track 1", item.getTitle());
		}

		assertTrue(contextAction(screen, 0, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));

		// The URL track, served here from 127.0.0.1.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.wav", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("RIFF".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.wav";
			screen.playlist = oneTrack(screen, url, "url");
			assertFalse(contextAction(screen, 0, 19));
			assertTrue(contextAction(screen, 0, 12));
			await(() -> Audio58687.isCached(screen, url));
			File file = new File(host.cacheService.getFilePath(url));
			assertTrue(file.exists());

			assertTrue(contextAction(screen, 0, 19));
			await(() -> !file.exists());
		} finally {
			server.stop(0);
		}
	}
}
