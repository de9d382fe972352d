package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Activity;

/**
 * Stand-in: analytics is an outside service and is not rebuilt. AnalyticsConfig has no tracking
 * id, so analytics is off and nothing is sent.
 */
final class AnalyticsHelper {
	private AnalyticsHelper() {
	}

	/**
	 * The activity is never read, so this may be called at any time.
	 */
	static void init(final Activity activity) {
	}
}
