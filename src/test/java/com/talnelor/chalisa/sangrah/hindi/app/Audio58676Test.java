package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58676 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58676Test {
	private final AudioScreenHost host = new AudioScreenHost();

	private static String text(Audio58676 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Audio58676 screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		Audio58676 screen = host.open(Audio58676.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		host.run();
		assertEquals("Track 2", host.audioService.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, host.audioService.getState());
		assertEquals("Track 2", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// The time label moves once a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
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
}
