/*
 * Runs Audio58676 through AudioScreenHost. One test checks playback and the controls. The other
 * uses the options menu on a single opened screen, choosing About, then Refresh, then home. The
 * About dialog is dismissed before the refresh check runs.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio58676 opened from the launcher, with its services run by AudioScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Audio58676Test {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh host with its own bound
	 * AudioService and AudioCacheService.
	 */
	private final AudioScreenHost host = new AudioScreenHost();

	@Test
	public void listsTracksAndPlaysWithTheControls() {
		host.checkPlayAndControls(host.open(Audio58676.class));
	}

	/** About shows the app's version, home goes up to the launcher, and Refresh keeps the playing track. */
	@Test
	public void optionsMenuOffersAboutUpAndRefresh() throws Exception {
		Audio58676 screen = host.open(Audio58676.class);
		// onCreateOptionsMenu fills this menu, so findItem can return the screen's own about
		// entry.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.about)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The expected text uses the installed package's versionName, so the check does not rely
		// on a fixed version string.
		String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
		assertEquals("Version " + version, ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
		dialog.dismiss();

		host.checkRefreshKeepsThePlayingTrack(screen);

		// Home is passed as a bare ActionMenuItem with android.R.id.home, since it is not taken
		// from the inflated menu; the screen must then start Launcher.
		assertTrue(screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, null)));
		assertEquals(Launcher.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
