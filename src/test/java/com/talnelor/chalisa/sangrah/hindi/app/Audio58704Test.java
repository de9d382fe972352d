/*
 * Runs Audio58704 through AudioScreenHost's shared checks. Its lookup lives in currentTask and the
 * item being looked up in trackInfoItem. Both are expected to be null once the track-info dialog
 * after rotation is done.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58704 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58704Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58704.class));
	}

	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58704 screen = host.open(Audio58704.class);
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
		// Both fields are read on the original screen object, after the host has seen Track 1's
		// title.
		assertNull(screen.currentTask);
		assertNull(screen.trackInfoItem);
	}

	@Test
	public void cancellingTheLookupStopsIt() {
		Audio58704 screen = host.open(Audio58704.class);
		// The progress dialog's lookup needs an item, so the first row's item is set by hand.
		screen.trackInfoItem = screen.playlist.getItem(0);
		// The suppliers read the fields at each assert, so the values seen are the ones left after
		// cancel.
		AudioScreenHost.checkCancellingTheLookup(screen, () -> screen.trackInfoItem, () -> screen.currentTask);
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58704 screen = host.open(Audio58704.class);
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}

	@Test
	public void restartKeepsACachedTrackOfflineAndUncachesOneWhoseFileIsGone() throws Exception {
		Audio58704 screen = host.open(Audio58704.class);
		host.checkCacheSyncOnRestart(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
