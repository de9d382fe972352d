/*
 * Runs Audio58702 through AudioScreenHost's checks for playback, the context menu and cache sync
 * on restart; no track-info test is run for it.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58702 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58702Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58702.class));
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58702 screen = host.open(Audio58702.class);
		// The check ends by swapping in a single-track playlist served locally, then downloading
		// and deleting that track.
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}

	@Test
	public void restartKeepsACachedTrackOfflineAndUncachesOneWhoseFileIsGone() throws Exception {
		Audio58702 screen = host.open(Audio58702.class);
		host.checkCacheSyncOnRestart(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
