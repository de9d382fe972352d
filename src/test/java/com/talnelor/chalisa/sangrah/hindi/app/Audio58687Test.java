/*
 * Runs Audio58687 through AudioScreenHost's shared checks, including the time blink while paused.
 * It adds a case where a track's asset cannot be opened. That test replaces the screen's playlist
 * with a one-track list before using the context menu, so the dialog must take its title and text
 * from the item itself.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Audio58687 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58687Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58687.class));
	}

	@Test
	public void timeBlinksWhilePaused() {
		host.checkTimeBlinksWhilePaused(host.open(Audio58687.class));
	}

	@Test
	public void trackInfoShowsTheDetailsAndOkClosesIt() throws Exception {
		Audio58687 screen = host.open(Audio58687.class);
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
	}

	/** An asset that can't be opened still gets the dialog, with the item's own title and text. */
	@Test
	public void trackInfoOfAMissingAssetShowsTheItemText() {
		Audio58687 screen = host.open(Audio58687.class);
		// The id keeps the screen's own playlist form; the single track is of type asset, with a
		// file name the test expects to be absent.
		screen.playlist = new PlaylistBuilder(screen).setId("Audio58687/playlist_448562_257169_58687").addTracks(
				new String[] { "missing.wav" }, new String[] { "Track 3" }, new String[] { "Track three." }, new String[] { "asset" })
				.build();
		// Group 6 on row 0 is the track-info entry that checkTrackInfo also chooses; contextAction
		// returns false if the long-press menu lacks it.
		assertTrue(host.contextAction(screen, 0, 6));
		assertTrue(screen.showingTrackInfo);
		// Nothing is awaited here, so the failed asset must leave the dialog showing with no
		// lookup task pending.
		assertNull(screen.trackInfoTask);
		// getLatestAlertDialog returns the last AlertDialog created, which is the track-info
		// dialog just shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track 3", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Track three.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58687 screen = host.open(Audio58687.class);
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
