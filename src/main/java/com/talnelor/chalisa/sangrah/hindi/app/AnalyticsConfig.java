package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Stand-in: analytics is an outside service and is not rebuilt. No tracking id is set, so
 * analytics is off and nothing is sent.
 */
final class AnalyticsConfig {
	/** The analytics tracking id; none is set. */
	static final String TRACKING_ID = null;

	private AnalyticsConfig() {
	}

	static boolean isEnabled() {
		// TRACK_INDEX is a null constant, so this always returns false.
		return TRACKING_ID != null;
	}
}
