/*
 * Runs Audio58693 through AudioScreenHost's shared checks. This screen keeps its lookup in
 * infoTask and the item waiting for it in pendingTrackInfoItem, so the track-info and cancelling
 * tests read those fields.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58693 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58693Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58693.class));
	}

	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58693 screen = host.open(Audio58693.class);
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
		// By the time the rotated screen shows the title, the original screen object's infoTask
		// must be null.
		assertNull(screen.infoTask);
	}

	@Test
	public void cancellingTheLookupStopsIt() {
		Audio58693 screen = host.open(Audio58693.class);
		// The host check starts the lookup from this item, so it must be set before the progress
		// dialog is shown.
		screen.pendingTrackInfoItem = screen.playlist.getItem(0);
		AudioScreenHost.checkCancellingTheLookup(screen, () -> screen.pendingTrackInfoItem, () -> screen.infoTask);
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58693 screen = host.open(Audio58693.class);
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
