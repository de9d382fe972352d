package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Audio58704 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58704Test {
	private final AudioScreenHost host = new AudioScreenHost();

	private static String text(Audio58704 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Audio58704 screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		Audio58704 screen = host.open(Audio58704.class);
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

		host.click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		host.click(screen, R.id.play);
		assertEquals(PlayerState.Playing, host.audioService.getState());
		host.click(screen, R.id.prev);
		assertEquals("Track 1", host.audioService.getCurrentItem().getTitle());
		host.click(screen, R.id.next);
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		host.run();
		assertEquals(5000, host.audioService.getPosition());
		assertEquals("0:05", text(screen, R.id.time_current));

		host.option(screen, R.id.stop);
		assertEquals(PlayerState.Stopped, host.audioService.getState());
		assertEquals("0:00", text(screen, R.id.time_current));

		host.option(screen, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(screen, R.id.indicator_repeat));
		host.click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, shown(screen, R.id.indicator_repeat));
		host.click(screen, R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(screen, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheDetailsAndOkClosesIt() throws Exception {
		Audio58704 screen = host.open(Audio58704.class);
		assertTrue(host.contextAction(screen, 1, 6));
		AudioScreenHost.await(() -> screen.showingTrackInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A higher short tone (placeholder).", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());
		assertNull(screen.currentTask);
		assertNull(screen.trackInfoItem);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void cancellingTheLookupStopsIt() {
		Audio58704 screen = host.open(Audio58704.class);
		screen.trackInfoItem = screen.playlist.getItem(0);
		screen.showDialog(3);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(screen.currentTask != null);
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.currentTask);
		assertNull(screen.trackInfoItem);
		assertFalse(progress.isShowing());
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio58704 screen = host.open(Audio58704.class);

		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			assertTrue(host.contextAction(screen, 1, i + 1));
			Intent intent = host.notRun.get(i);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", -1));
			AudioItem item = intent.getParcelableExtra(SetRingtoneService.class.getName() + ".AUDIO_ITEM");
			assertEquals("Track 2", item.getTitle());
		}

		assertTrue(host.contextAction(screen, 1, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 2", share.getStringExtra(Intent.EXTRA_TEXT));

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
			screen.playlist = new PlaylistBuilder(screen).setId("Audio58704/playlist_448562_257169_58704")
					.addTracks(new String[] { url }, new String[] { "Track 3" }, new String[] { "" }, new String[] { "url" })
					.build();
			assertFalse(host.contextAction(screen, 0, 19));
			assertTrue(host.contextAction(screen, 0, 12));
			AudioScreenHost.await(() -> Audio58704.isCached(screen, url));
			File file = new File(host.cacheService.getFilePath(url));
			assertTrue(host.contextAction(screen, 0, 19));
			AudioScreenHost.await(() -> !file.exists());
		} finally {
			server.stop(0);
		}
	}
}
