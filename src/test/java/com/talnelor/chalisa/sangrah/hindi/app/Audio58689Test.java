/*
 * Runs Audio58689 through AudioScreenHost's shared checks. Track info, its rotation check and the
 * context menu run one after another on a single opened screen. Refresh is checked in a test of
 * its own.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58689 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58689Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void tapPlaysAndTheControlsWork() {
		host.checkPlayAndControls(host.open(Audio58689.class));
	}

	@Test
	public void contextMenuShowsInfoSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58689 screen = host.open(Audio58689.class);
		// showingTrackInfo is read from this screen object on every poll.
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}

	@Test
	public void refreshWhilePlayingKeepsThePlayingTrack() {
		// Plays the second row, refreshes, and expects Next to reach the third track.
		host.checkRefreshKeepsThePlayingTrack(host.open(Audio58689.class));
	}

	@Test
	public void restartKeepsACachedTrackOfflineAndUncachesOneWhoseFileIsGone() throws Exception {
		Audio58689 screen = host.open(Audio58689.class);
		host.checkCacheSyncOnRestart(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
