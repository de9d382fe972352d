/*
 * Opens the Html25147 screen under Robolectric, selects its about menu item and checks that the
 * dialog it shows displays the installed package's version name.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
	@Test
	public void aboutShowsTheAppVersion() throws Exception {
		Html25147 screen = Robolectric.buildActivity(Html25147.class).setup().get();
		// True means the screen handled the item itself.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.about)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
		// The label must read "Version " followed by the version name, with nothing else.
		assertEquals("Version " + version, ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}
}
