/*
 * Scrolls the given ScrollView to the vertical offset stored in the Audio58693 activity's
 * trackInfoScrollY, with the horizontal offset always 0.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

	final Audio58693 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(Audio58693 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}
	
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
	
}
