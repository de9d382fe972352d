/*
 * Runs Audio58688 through two of AudioScreenHost's shared checks: playback with the controls, and
 * the track-info dialog, both as first shown and after the screen is recreated mid-lookup.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58688 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58688Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58688.class));
	}

	@Test
	public void trackInfoShowsTheTrackDetails() throws Exception {
		Audio58688 screen = host.open(Audio58688.class);
		host.checkTrackInfo(screen, () -> screen.showingTrackInfo);
		host.checkTrackInfoAfterRotation(screen);
	}
}
