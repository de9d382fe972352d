package com.talnelor.chalisa.sangrah.hindi.app;

/** How the player takes remote tracks, as chosen in the preferences. */
enum PlayerType {
	/**
	 * The only type, so remote tracks are always streamed.
	 */
	STREAM
}
