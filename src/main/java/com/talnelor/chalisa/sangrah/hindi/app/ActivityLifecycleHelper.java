package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in: the screens' lifecycle hooks for ads. Ads are an outside service and are not rebuilt;
 * with AdPosition.NONE nothing is attached to the content layout, so every hook does nothing.
 */
final class ActivityLifecycleHelper {
	private ActivityLifecycleHelper() {
	}

	/**
	 * Every hook has an empty body, so calling them in any order, or more than once, leaves the
	 * activity and its layout as they were.
	 */
	static void onActivityCreate(final Activity activity, final LinearLayout contentLayout, final AdPosition position) {
	}

	static void onCreate(final Activity activity) {
	}

	static void onRestart() {
	}

	static void onStart(final Activity activity) {
	}

	static void onResume(final Activity activity) {
	}

	static void onPause(final Activity activity) {
	}

	static void onStop(final Activity activity) {
	}

	static void onDestroy(final Activity activity) {
	}

	static void onBackPressed(final Activity activity) {
	}
}
