package com.talnelor.chalisa.sangrah.hindi.app;

/** When a playlist's tracks are expanded from the track arrays. */
enum ExpandMode {
	/**
	 * This is the only mode, so no caller can choose another.
	 */
	AUTOMATIC
}
