package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Audio58688 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58688Test {
	private final AudioScreenHost host = new AudioScreenHost();

	private static String text(Audio58688 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Audio58688 screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(Audio58688 screen, int id) {
		screen.findViewById(id).performClick();
		host.run();
	}

	private void option(Audio58688 screen, int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		host.run();
	}

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		Audio58688 screen = host.open(Audio58688.class);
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

		click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, host.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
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

		// Each tap on the repeat indicator moves on from OFF to one track, all tracks and back to OFF.
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, shown(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_repeat_box);
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, shown(screen, R.id.indicator_repeat));
		option(screen, R.id.shuffle_mode_on);
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(screen, R.id.indicator_shuffle));
	}

	/** The track-info entry reads the asset's tags and shows the title and the track's description. */
	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58688 screen = host.open(Audio58688.class);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 1, 1));
		MenuItem info = menu.getItem(0);
		assertEquals(6, info.getGroupId());
		screen.onContextItemSelected(info);
		host.run();
		for (int i = 0; i < 500 && !screen.showingTrackInfo; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.showingTrackInfo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		TextView description = (TextView) dialog.findViewById(R.id.description_text);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals(screen.getResources().getStringArray(R.array.Audio58688_track_descriptions)[1],
				description.getText().toString());
	}
}
