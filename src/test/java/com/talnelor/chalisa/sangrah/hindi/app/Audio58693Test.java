package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.android.internal.view.menu.ContextMenuBuilder;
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
import org.robolectric.shadows.ShadowToast;

/** Audio58693 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58693Test {
	private final AudioScreenHost host = new AudioScreenHost();

	private static String text(Audio58693 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Audio58693 screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		Audio58693 screen = host.open(Audio58693.class);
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

		host.option(screen, R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, shown(screen, R.id.indicator_repeat));
		host.click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(screen, R.id.indicator_repeat));
		host.option(screen, R.id.shuffle_mode_on);
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(screen, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58693 screen = host.open(Audio58693.class);
		assertTrue(host.contextAction(screen, 1, 6));
		AudioScreenHost.await(() -> screen.showingTrackInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		TextView description = (TextView) dialog.findViewById(R.id.description_text);
		assertEquals("A higher short tone (placeholder).", description.getText().toString());
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());
		assertNull(screen.infoTask);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void cancellingTheLookupStopsIt() {
		Audio58693 screen = host.open(Audio58693.class);
		screen.pendingTrackInfoItem = screen.playlist.getItem(0);
		screen.showDialog(3);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(screen.infoTask);
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.infoTask);
		assertNull(screen.pendingTrackInfoItem);
		assertFalse(progress.isShowing());
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio58693 screen = host.open(Audio58693.class);

		assertTrue(host.contextAction(screen, 0, 1));
		assertTrue(host.contextAction(screen, 0, 2));
		assertTrue(host.contextAction(screen, 0, 3));
		assertEquals(3, host.notRun.size());
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			Intent intent = host.notRun.get(i);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", -1));
			AudioItem item = intent.getParcelableExtra(SetRingtoneService.class.getName() + ".AUDIO_ITEM");
			assertEquals("Track 1", item.getTitle());
			assertEquals("Audio58693/playlist_448562_257169_58693",
					intent.getStringExtra(SetRingtoneService.class.getName() + ".AUDIO_FOLDER"));
		}

		assertTrue(host.contextAction(screen, 0, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));

		// An item that is gone by the time its entry is chosen.
		assertFalse(host.contextAction(screen, 3, 4));
		screen.onContextItemSelected(new ContextMenuBuilder(screen).add(4, 3, 0, "Share"));
		assertEquals("Could not get the selected item", ShadowToast.getTextOfLatestToast());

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
			screen.playlist = new PlaylistBuilder(screen).setId("Audio58693/playlist_448562_257169_58693")
					.addTracks(new String[] { url }, new String[] { "Track 3" }, new String[] { "" }, new String[] { "url" })
					.build();
			assertFalse(host.contextAction(screen, 0, 19));
			assertTrue(host.contextAction(screen, 0, 12));
			AudioScreenHost.await(() -> screen.isTrackCached(url));
			File file = new File(host.cacheService.getFilePath(url));
			assertTrue(file.exists());

			assertTrue(host.contextAction(screen, 0, 19));
			AudioScreenHost.await(() -> !file.exists());
		} finally {
			server.stop(0);
		}
	}
}
