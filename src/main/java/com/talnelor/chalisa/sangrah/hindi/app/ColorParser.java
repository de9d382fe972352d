package com.talnelor.chalisa.sangrah.hindi.app;

import android.graphics.Color;

/** Colours given as "#rrggbb" or "#aarrggbb"; another form throws IllegalArgumentException. */
final class ColorParser {
	private ColorParser() {
	}

	static int parseColor(String color) {
		// This passes straight through, so the accepted forms are exactly those of
		// Color.parseColor.
		return Color.parseColor(color);
	}
}
