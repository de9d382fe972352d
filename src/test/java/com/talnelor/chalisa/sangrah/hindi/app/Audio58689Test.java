package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

/** Audio58689 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58689Test {
	private final AudioScreenHost host = new AudioScreenHost();
	private Audio58689 screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.run();
	}

	private void option(int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		host.run();
	}

	/** Long-press on a row, then the context-menu entry of this group; false when it is not offered. */
	private boolean contextAction(int position, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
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

	@Test
	public void tapPlaysAndTheControlsWork() {
		screen = host.open(Audio58689.class);
		assertEquals(3, screen.getListView().getAdapter().getCount());

		screen.getListView().performItemClick(null, 1, 1);
		host.run();
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0:02", text(R.id.time_current));
		assertEquals("0:10", text(R.id.time_total));

		click(R.id.pause);
		assertEquals(PlayerState.Paused, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(PlayerState.Playing, host.audioService.getState());
		click(R.id.prev);
		assertEquals("Track 1", host.audioService.getCurrentItem().getTitle());
		click(R.id.next);
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		host.run();
		assertEquals(5000, host.audioService.getPosition());
		assertEquals("0:05", text(R.id.time_current));

		option(R.id.stop);
		assertEquals(PlayerState.Stopped, host.audioService.getState());
		assertEquals("0:00", text(R.id.time_current));

		option(R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, shown(R.id.indicator_repeat));
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(R.id.indicator_repeat));
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
	}

	@Test
	public void contextMenuShowsInfoSetsSoundsSharesAndCachesATrack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen = host.open(Audio58689.class);

		assertTrue(contextAction(1, 6));
		await(() -> screen.showingTrackInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A higher short tone (placeholder).",
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());

		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			assertTrue(contextAction(0, i + 1));
			Intent intent = host.notRun.get(i);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", -1));
		}
		assertTrue(contextAction(0, 4));
		assertEquals("Listening to Track 1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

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
			screen.playlist = new PlaylistBuilder(screen).setId("Audio58689/playlist_448562_257169_58689")
					.addTracks(new String[] { url }, new String[] { "Track 3" }, new String[] { "" }, new String[] { "url" })
					.build();
			assertTrue(contextAction(0, 12));
			await(() -> Audio58689.isCachedFile(screen, url));
			File file = new File(host.cacheService.getFilePath(url));
			assertTrue(contextAction(0, 19));
			await(() -> !file.exists());
		} finally {
			server.stop(0);
		}
	}
}
