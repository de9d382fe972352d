package com.talnelor.chalisa.sangrah.hindi.app;

/** Status of a playlist manager's last request, as kept in its preferences and sent in its broadcasts. */
enum PlaylistStatus {
	/**
	 * LOADING through CANCELLED_LOADING cover a load; the second row covers expanding and saving.
	 */
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
