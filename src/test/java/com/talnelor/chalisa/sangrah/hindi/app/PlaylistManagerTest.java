/*
 * Runs the same scenarios against every manager class named in MANAGERS, each loaded by name and
 * reached through reflection. The current playlist is set and read through static
 * setCurrentPlaylist and getCurrentPlaylist, and onHandleIntent is called directly so each request
 * finishes before the next line. Outcomes are read from the manager's broadcast actions, the
 * STATUS extra of the last broadcast, and the STATUS kept in the manager's own shared preferences.
 * Broadcasts are cleared at the end of each manager's turn.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Drives each playlist manager the way its screen does: the playlist goes in through
 * setCurrentPlaylist, requests are intents with the manager's actions and extras, and the outcome
 * is the broadcast it sends and the status it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Each entry n names the class "Audio" + n + "_PlaylistManager" and the action, broadcast and
	 * preferences prefix "Audio" + n + ".PlaylistManager".
	 */
	private static final String[] MANAGERS = { "58679", "58683", "58685", "58687", "58688", "58689", "58690", "58691",
			"58693", "58701", "58702", "58704" };
	private static final String APP = "com.talnelor.chalisa.sangrah.hindi.app.";
	private static final String EXTRA = APP + "PlaylistManager.extra.";

	@Test
	public void expandSavesAndLoadGivesTheTracksBack() throws Exception {
		for (String n : MANAGERS) {
			IntentService manager = manager(n);
			setCurrentPlaylist(n, new PlaylistBuilder(manager).setId("Audio" + n + "/playlist").build());
			Intent expand = request(n, "EXPAND", "Audio" + n + "_playlist.json");
			// Every manager expands from the same Audio58679 resource arrays, so assertTracks
			// checks all of them against one file list.
			expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio58679_track_files);
			expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio58679_track_titles);
			expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58679_track_descriptions);
			expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58679_track_types);
			expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
			handle(manager, expand);
			// SAVE_AFTER_EXPANDING makes one EXPAND send both broadcasts.
			assertEquals(n, "PLAYLIST_EXPANDED PLAYLIST_SAVED", broadcasts(n));
			assertTracks(n);

			// With the in-memory playlist cleared, the tracks checked next can only come from the
			// saved file.
			setCurrentPlaylist(n, null);
			handle(manager, request(n, "LOAD", "Audio" + n + "_playlist.json"));
			// Broadcasts pile up within one manager's turn, so each check repeats the earlier
			// ones.
			assertEquals(n, "PLAYLIST_EXPANDED PLAYLIST_SAVED PLAYLIST_LOADED", broadcasts(n));
			assertEquals(n, "FRESH", status(n));
			assertTracks(n);

			handle(manager, request(n, "SAVE", "copy.json"));
			assertEquals(n, "SAVED", status(n));

			// CANCEL goes through onStartCommand like a real start; the LOAD after it then ends as
			// CANCELLED_LOADING with an ERROR broadcast.
			manager.onStartCommand(request(n, "CANCEL", null), 0, 1);
			handle(manager, request(n, "LOAD", "copy.json"));
			assertEquals(n, "CANCELLED_LOADING", status(n));
			assertEquals(n, "PLAYLIST_EXPANDED PLAYLIST_SAVED PLAYLIST_LOADED PLAYLIST_SAVED ERROR", broadcasts(n));
			// Clearing here gives the next manager an empty broadcast list, which lastStatusExtra
			// depends on.
			shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		}
	}

	@Test
	public void missingOrOldFileIsNotLoaded() throws Exception {
		for (String n : MANAGERS) {
			IntentService manager = manager(n);
			// No file of this name exists, so LOAD reports NOT_FOUND in the STATUS extra of its
			// broadcast.
			handle(manager, request(n, "LOAD", "missing.json"));
			assertEquals(n, "NOT_FOUND", lastStatusExtra());

			setCurrentPlaylist(n, new PlaylistBuilder(manager).setId("Audio" + n + "/playlist").build());
			handle(manager, request(n, "SAVE", "old.json"));
			// Sleeping 5 ms makes the saved file older than the 1 ms MAX_AGE_MILLISECS given
			// below, so the load reports STALE.
			Thread.sleep(5);
			Intent load = request(n, "LOAD", "old.json");
			load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L);
			handle(manager, load);
			assertEquals(n, "PLAYLIST_NOT_LOADED PLAYLIST_SAVED PLAYLIST_NOT_LOADED", broadcasts(n));
			assertEquals(n, "STALE", lastStatusExtra());
			shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		}
	}

	private static IntentService manager(String n) throws Exception {
		return (IntentService) Robolectric.buildService(Class.forName(APP + "Audio" + n + "_PlaylistManager")
				.asSubclass(IntentService.class)).create().get();
	}

	private static Intent request(String n, String action, String fileName) {
		Intent intent = new Intent(APP + "Audio" + n + ".PlaylistManager.action." + action);
		if (fileName != null) {
			intent.putExtra(EXTRA + "FILENAME", fileName);
		}
		return intent;
	}

	/**
	 * Invokes the protected onHandleIntent by reflection, so the request runs on the test thread
	 * and has finished when this returns.
	 */
	private static void handle(IntentService manager, Intent intent) throws Exception {
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, intent);
	}

	private static void setCurrentPlaylist(String n, Playlist playlist) throws Exception {
		Method set = Class.forName(APP + "Audio" + n + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist",
				Playlist.class);
		set.setAccessible(true);
		// Invoked with a null receiver because setCurrentPlaylist is static on the manager class.
		set.invoke(null, playlist);
	}

	private static void assertTracks(String n) throws Exception {
		Method get = Class.forName(APP + "Audio" + n + "_PlaylistManager").getDeclaredMethod("getCurrentPlaylist");
		get.setAccessible(true);
		Playlist playlist = (Playlist) get.invoke(null);
		String[] files = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio58679_track_files);
		assertEquals(n, "Audio" + n + "/playlist", playlist.getId());
		assertEquals(n, files.length, playlist.size());
		for (int i = 0; i < files.length; i++) {
			assertEquals(n, files[i], playlist.getItem(i).getUri());
		}
		// The third track in the resource arrays must come back typed as URL.
		assertEquals(n, TrackType.URL, playlist.getItem(2).getType());
	}

	/** The last part of each broadcast action this manager sent, in order. */
	private static String broadcasts(String n) {
		StringBuilder actions = new StringBuilder();
		for (Intent intent : sent()) {
			if (intent.getAction().startsWith(APP + "Audio" + n + ".PlaylistManager.broadcast.")) {
				// The greedy pattern strips everything up to the last dot, leaving e.g.
				// PLAYLIST_SAVED.
				actions.append(actions.length() > 0 ? " " : "").append(intent.getAction().replaceAll(".*\\.", ""));
			}
		}
		return actions.toString();
	}

	private static String lastStatusExtra() {
		List<Intent> sent = sent();
		// Reads the newest broadcast; with none sent, get(-1) throws IndexOutOfBoundsException.
		return sent.get(sent.size() - 1).getStringExtra(EXTRA + "STATUS");
	}

	private static List<Intent> sent() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private static String status(String n) {
		// Each manager keeps STATUS in shared preferences named after its prefix; the result is
		// null if it was never written.
		return RuntimeEnvironment.getApplication().getSharedPreferences(APP + "Audio" + n + ".PlaylistManager",
				Context.MODE_PRIVATE).getString("STATUS", null);
	}
}
