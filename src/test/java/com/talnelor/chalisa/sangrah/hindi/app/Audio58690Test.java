/*
 * Runs Audio58690 through AudioScreenHost's checks for playback and controls, the time blink while
 * paused, and track info with rotation. It also runs the context-menu check and cache sync on
 * restart. Refresh and lookup cancelling are not run for this screen.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58690 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58690Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58690.class));
	}

	@Test
	public void timeBlinksWhilePaused() {
		// Pauses the first track and expects the time label's visibility to flip within half a
		// second.
		host.checkTimeBlinksWhilePaused(host.open(Audio58690.class));
	}

	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58690 screen = host.open(Audio58690.class);
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
	}

	@Test
	public void contextMenuSetsSoundsSharesAndCachesATrack() throws Exception {
		Audio58690 screen = host.open(Audio58690.class);
		host.checkContextMenu(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}

	@Test
	public void restartKeepsACachedTrackOfflineAndUncachesOneWhoseFileIsGone() throws Exception {
		Audio58690 screen = host.open(Audio58690.class);
		// Caches a track and restarts offline; then deletes the file and expects the next restart
		// to uncache it.
		host.checkCacheSyncOnRestart(screen, () -> screen.playlist, playlist -> screen.playlist = playlist);
	}
}
