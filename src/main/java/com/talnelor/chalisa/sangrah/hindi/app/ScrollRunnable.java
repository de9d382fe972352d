package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/**
 * Runnable to scroll to previous location on track info ScrollView.
 */
final class ScrollRunnable implements Runnable {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * View object to scroll.
	 */
	final ScrollView scrollView;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 * @param scrollView View object to scroll.
	 */
	ScrollRunnable(Audio58676 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
		
		return;
	}
	
	/**
	 * Scroll to previous location.
	 */
	@Override
	public void run() {
		// Only the vertical position is restored; the horizontal scroll is reset to 0.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
		
		return;
	}
}
