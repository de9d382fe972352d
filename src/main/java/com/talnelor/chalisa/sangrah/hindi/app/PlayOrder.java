package com.talnelor.chalisa.sangrah.hindi.app;

/** The order in which a playlist's tracks are played. */
enum PlayOrder {
	/**
	 * Names are saved in playlist files and read back with valueOf; renaming one breaks older
	 * files.
	 */
	SEQUENTIAL, SHUFFLE
}
