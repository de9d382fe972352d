package com.talnelor.chalisa.sangrah.hindi.app;

/** Milliseconds as the player's time labels show them: "m:ss", or "h:mm:ss" from one hour on. */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(int millis) {
		// For example, 3723000 ms gives "1:02:03" and 65000 gives "1:05". Parts under a second are
		// dropped.
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
