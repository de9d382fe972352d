package com.talnelor.chalisa.sangrah.hindi.app;

/** Where a screen shows its ad. Ads are not rebuilt (an outside service): every screen uses NONE. */
enum AdPosition {
	/**
	 * With this as the only value, no screen can ask for an ad.
	 */
	NONE
}
