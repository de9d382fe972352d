/*
 * Without a screen property it prints the launcher. With one, it finds the list row whose text
 * equals the property and clicks it, then builds the activity class that Launcher.SCREENS holds at
 * that row, using the intent the click started. The print helpers walk the view tree depth first,
 * writing each visible text, web page URL and list row, with list rows indented by "- " per level.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, with Robolectric as the host: runs the launcher and prints what it shows;
 * with -Dscreen=TITLE it taps that screen in the launcher and prints what the screen shows.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		String screen = System.getProperty("screen", "");
		if (screen.isEmpty()) {
			print(launcher);
			return;
		}
		ListView list = launcher.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by their string value, so the property has to equal a row's text
			// exactly, case included.
			if (screen.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(null, i, i);
				// Under Robolectric the click only records the started intent, so the activity is
				// built by hand from it.
				Intent intent = shadowOf(launcher).getNextStartedActivity();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Launcher.SCREENS[i];
				// Binds and runs the services that an Audio screen uses.
				AudioScreenHost host = new AudioScreenHost();
				Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
				// Main-thread tasks posted during setup run before the host starts its services.
				ShadowLooper.idleMainLooper();
				host.run();
				print(activity);
				return;
			}
		}
		System.out.println("No screen titled \"" + screen + "\"");
	}

	private static void print(Activity activity) {
		CharSequence title = activity.getTitle();
		// The action bar title, when there is one, replaces the window title.
		if (activity instanceof SherlockActivity && ((SherlockActivity) activity).getSupportActionBar() != null) {
			title = ((SherlockActivity) activity).getSupportActionBar().getTitle();
		} else if (activity instanceof SherlockListActivity && ((SherlockListActivity) activity).getSupportActionBar() != null) {
			title = ((SherlockListActivity) activity).getSupportActionBar().getTitle();
		}
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Rows are built fresh from the adapter rather than read from the screen, so rows
				// scrolled out of view are printed too.
				print(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
