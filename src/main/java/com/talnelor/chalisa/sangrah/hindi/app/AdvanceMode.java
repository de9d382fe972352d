package com.talnelor.chalisa.sangrah.hindi.app;

/** Why the playlist moves to another track: the user asked, or the track ended. */
enum AdvanceMode {
	/**
	 * The next button in Audio58676 passes MANUAL to Playlist.next.
	 */
	MANUAL, AUTOMATIC
}
