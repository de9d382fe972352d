package com.talnelor.chalisa.sangrah.hindi.app;

/** State of the audio player; the names are stored in preferences and broadcasts. */
enum PlayerState {
	/**
	 * Renaming a constant changes the stored names, so earlier stored values would no longer
	 * match.
	 */
	Stopped, Preparing, Playing, Paused
}
