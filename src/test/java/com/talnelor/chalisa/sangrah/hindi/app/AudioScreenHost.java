package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Hosts an Audio screen under Robolectric as the device would: bindService answers with the
 * binders of one AudioService and one AudioCacheService, and the intents sent to startService are
 * run by the services they name. MediaPlayer takes any data source as a ten-second track. Used by
 * the Audio screen tests and the start command.
 */
final class AudioScreenHost {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioCacheService cacheService;
	final AudioService audioService;
	/** Intents for services that the host does not run, such as SetRingtoneService. */
	final List<Intent> notRun = new ArrayList<>();

	AudioScreenHost() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The intents that the screens and AudioService bind with.
		cacheService = Robolectric.setupService(AudioCacheService.class);
		answer(new Intent(app, AudioCacheService.class), cacheService);
		audioService = Robolectric.setupService(AudioService.class);
		answer(new Intent("com.talnelor.chalisa.sangrah.hindi.app.audio.action.START", null, app, AudioService.class), audioService);
		answer(new Intent(audioService.getPlayAction(), null, app, AudioService.class), audioService);
	}

	private void answer(Intent intent, Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	/** Opens the launcher's entry with this title, as a tap on it does, and runs what the screen starts. */
	<T extends Activity> T open(Class<T> screen) {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		int position = java.util.Arrays.asList(Launcher.SCREENS).indexOf(screen);
		launcher.getListView().performItemClick(null, position, position);
		T activity = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		run();
		return activity;
	}

	/** Runs the started services and the main looper until nothing more is started. */
	void run() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app)
				.getNextStartedService()) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioCacheService.class.getName()) && intent.getAction() == null) {
				// Robolectric lists the intents of bindService calls here too.
			} else if (name.equals(AudioService.class.getName())) {
				audioService.onStartCommand(intent, 0, 1);
			} else if (name.equals(AudioCacheService.class.getName())) {
				cacheService.onStartCommand(intent, 0, 1);
			} else {
				try {
					Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
					if (IntentService.class.isAssignableFrom(cls) && cls != SetRingtoneService.class) {
						Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
						handle.setAccessible(true);
						handle.invoke(Robolectric.buildService(cls, intent).create().get(), intent);
					} else {
						notRun.add(intent);
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the view with this id on the screen. */
	void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		run();
	}

	/** Chooses the options-menu entry with this id. */
	void option(SherlockListActivity screen, int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		run();
	}

	/** Long-press on a row, then the context-menu entry of this group; false when there is none. */
	boolean contextAction(SherlockListActivity screen, int position, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				run();
				return true;
			}
		}
		return false;
	}

	/** Waits for work on background threads (info tasks, downloads) to be done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * On a screen of the three placeholder tracks, as a user does: plays the second track, then
	 * pause, play, previous, next, the seek bar, stop, the repeat menu and indicator and the shuffle
	 * indicator, each checked on the service and on the screen.
	 */
	void playWithTheControls(SherlockListActivity screen) {
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		run();
		assertEquals("Track 2", audioService.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0:02", text(screen, R.id.time_current));
		assertEquals("0:10", text(screen, R.id.time_total));

		click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(screen, R.id.play);
		assertEquals(PlayerState.Playing, audioService.getState());
		click(screen, R.id.prev);
		assertEquals("Track 1", audioService.getCurrentItem().getTitle());
		click(screen, R.id.next);
		assertEquals("Track 2", audioService.getCurrentItem().getTitle());

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		run();
		assertEquals(5000, audioService.getPosition());
		assertEquals("0:05", text(screen, R.id.time_current));

		option(screen, R.id.stop);
		assertEquals(PlayerState.Stopped, audioService.getState());
		assertEquals("0:00", text(screen, R.id.time_current));

		option(screen, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, shown(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, audioService.getRepeatMode());
		click(screen, R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shown(screen, R.id.indicator_shuffle));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
