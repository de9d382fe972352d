package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** Action-bar set-up and the options items that every screen shares. */
final class ActivityUtils {
	private ActivityUtils() {
	}

	/** The app has no navigation list in the action bar: screens are reached from the launcher. */
	static int getActionBarMode(final Context context) {
		// Every context gets the same standard mode.
		return ActionBar.NAVIGATION_MODE_STANDARD;
	}

	/** The home button leads up to the parent screen; the up caret shows only when homeAsUp is set. */
	static void setHomeAsUp(final ActionBar actionBar, final boolean homeAsUp, final boolean hasParent) {
		// The home button answers taps whenever a parent exists, even when homeAsUp is false and
		// no caret is drawn.
		actionBar.setHomeButtonEnabled(hasParent);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void setTitle(final ActionBar actionBar, final int titleResId) {
		actionBar.setTitle(titleResId);
	}

	/** The title of the source at this navigation index; without a navigation list, the app's name. */
	static String getTitle(final Context context, final int index) {
		// The index is never read, so every index yields the same title.
		return context.getString(R.string.app_name);
	}

	static void applyActionBarMode(final Activity activity, final ActionBar actionBar, final int mode) {
		actionBar.setNavigationMode(mode);
	}

	static void refreshActionBar(final ActionBar actionBar, final int mode) {
		// A null action bar is skipped here, while applyActionBarMode would throw on one.
		if (actionBar != null) {
			actionBar.setNavigationMode(mode);
		}
	}

	/** Home goes up to the parent screen and About shows dialog 0, the About dialog. */
	static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(activity);
			// Returning true marks the item handled, so the caller's superclass call is skipped.
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		}
		// Any other item gives false, so the caller can pass it on.
		return false;
	}

	/** The parent named in the manifest (android.support.PARENT_ACTIVITY), or null. */
	static String getParentActivityName(final Activity activity) {
		return NavUtils.getParentActivityName(activity);
	}
}
