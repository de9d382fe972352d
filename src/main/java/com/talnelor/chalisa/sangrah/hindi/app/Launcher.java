/*
 * Shows a list of the app's screens and starts the one tapped. Titles are built in SCREENS order,
 * so a list position is also the index of the screen class to start.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/** The app's start: lists every screen by its title and opens the one tapped. */
public class Launcher extends SherlockListActivity {
	/** The screens in the build, in the order they are listed. */
	static final Class<?>[] SCREENS = {
		Html25147.class, Html25148.class, Html25149.class, Html25150.class, Html25153.class, Html25156.class,
		Html25158.class, Html25159.class, Html25161.class, Html25170.class,
		Audio58676.class, Audio58679.class, Audio58683.class, Audio58687.class, Audio58688.class, Audio58689.class,
		Audio58690.class, Audio58691.class, Audio58693.class, Audio58701.class, Audio58702.class, Audio58704.class,
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<CharSequence> titles = new ArrayList<CharSequence>();
		// There is one title per screen, so the list has exactly SCREENS.length rows.
		for (Class<?> screen : SCREENS) {
			titles.add(screenTitle(screen));
		}
		setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
	}

	private CharSequence screenTitle(final Class<?> screen) {
		try {
			// The title is the activity's label from the package manager; a screen not found there
			// is listed by its simple class name instead.
			ComponentInfo info = getPackageManager().getActivityInfo(
					new android.content.ComponentName(this, screen), 0);
			return info.loadLabel(getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			return screen.getSimpleName();
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// The position matches SCREENS because the adapter's titles were added in the same order;
		// reordering one without the other opens the wrong screen.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
