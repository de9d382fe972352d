package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;

/** The player settings of the Audio screens. The app has no settings screen: remote tracks are streamed. */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * The context is not read: every caller gets STREAM and nothing is stored.
	 */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
