/*
 * Opens the Html25170 screen with a navigation page extra and checks the address its WebView was
 * given.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Html25170Test {
	private static String open(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html25170.class)
				.putExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE", page);
		Html25170 screen = Robolectric.buildActivity(Html25170.class, intent).setup().get();
		return ((WebView) screen.findViewById(R.id.webView1)).getUrl();
	}

	/** A navigation page inside the screen's folder opens; one that steps out with ".." is refused. */
	@Test
	public void navigationPageWithParentStepIsRefused() {
		assertEquals("file:///android_asset/Html25170/page2.html", open("/page2.html"));
		// %2F is an encoded slash, so this page decodes to /a/../../secret.html, which leaves the
		// folder; the screen falls back to index.html.
		assertEquals("file:///android_asset/Html25170/index.html", open("/a%2F..%2F..%2Fsecret.html"));
	}
}
