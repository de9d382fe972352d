package com.talnelor.chalisa.sangrah.hindi.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio58676 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58676Test {
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58676.class));
	}
}
