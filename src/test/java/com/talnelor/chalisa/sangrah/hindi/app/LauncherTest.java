package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/** Each screen is listed by title and opens on tap; refresh reloads its page, back returns from a link. */
	@Test
	public void listsAndOpensEachScreen() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ListView list = launcher.getListView();
		assertEquals(Launcher.SCREENS.length, list.getCount());
		for (int i = 0; i < Launcher.SCREENS.length; i++) {
			String name = Launcher.SCREENS[i].getSimpleName();
			// The title comes from the string named "<SimpleName>_activity_title"; if that string
			// is missing, the identifier is 0 and getString throws.
			int title = launcher.getResources().getIdentifier(name + "_activity_title", "string", launcher.getPackageName());
			assertEquals(launcher.getString(title), String.valueOf(list.getItemAtPosition(i)));
			// The Audio screens are opened by their own tests, with their services hosted.
			if (!name.startsWith("Html")) {
				continue;
			}

			list.performItemClick(null, i, i);
			// The intent the launcher started is replayed to build the screen, so the screen sees
			// exactly the extras the launcher sent.
			Intent intent = shadowOf(launcher).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Launcher.SCREENS[i], intent).setup().get();
			WebView webView = (WebView) screen.findViewById(R.id.webView1);
			ShadowWebView web = shadowOf(webView);
			String page = "file:///android_asset/" + name + "/index.html";
			assertEquals(page, webView.getUrl());

			screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
			// Refresh must reload once, not navigate again.
			assertEquals(1, web.getReloadInvocations());

			// Robolectric's WebView renders nothing: record the visits that following the link makes.
			web.pushEntryToHistory(page);
			web.pushEntryToHistory("file:///android_asset/" + name + "/page2.html");
			// With history present, back steps the WebView back instead of closing the screen.
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(page, webView.getUrl());
		}
	}
}
