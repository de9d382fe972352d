/*
 * Sets assets as ringtone, notification and alarm through SetRingtoneService and checks three
 * results: the broadcast a registered receiver records, the default sound URI that RingtoneManager
 * returns, and the row and file behind that URI. MediaProvider replaces the media store, so the
 * rows the service inserts can be looked up directly by URI. setAs starts the service and waits
 * for one new broadcast before returning its name.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * SetRingtoneService started with the intent the Audio screens send, its outcome read as their
 * SetRingtoneReceiver gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private Application app;
	/**
	 * Last segment of each outcome action the receiver gets, in arrival order; setAs reads the
	 * first entry after those already present.
	 */
	private final List<String> broadcasts = new ArrayList<>();

	/** The device's media store: keeps the rows it is given and tells each row's MIME type. */
	public static class MediaProvider extends ContentProvider {
		final Map<Uri, ContentValues> rows = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Row URIs are numbered from 1 in insert order: the first insert under a table URI
			// returns that URI plus /1, the second plus /2.
			Uri row = Uri.parse(uri + "/" + (rows.size() + 1));
			rows.put(row, values);
			return row;
		}

		@Override
		public String getType(Uri uri) {
			ContentValues row = rows.get(uri);
			// Answers with the row's stored MIME type, or null for a URI that was never inserted.
			return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private MediaProvider media;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Storage is mounted by default; the unmounted test overrides this before calling setAs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY routes the service's media-store calls to this
		// provider.
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		IntentFilter filter = new IntentFilter("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				broadcasts.add(action.substring(action.lastIndexOf('.') + 1));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** What a screen's setAsRingtone does, then the service run on that intent; the outcome. */
	private static final String FOLDER = "Audio58679/playlist_448562_257169_58679";

	private String setAs(String track, int type) throws InterruptedException {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM", new AudioItem(track, "Track", "", TrackType.ASSET));
		intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER", FOLDER);
		intent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", type);
		// The count taken before starting marks where this call's outcome will land in the list.
		int count = broadcasts.size();
		app.startService(intent);
		// startService only records the intent; the service is built from that recorded intent,
		// and its start command is run here.
		Robolectric.buildService(SetRingtoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Waits up to 3000 rounds of 10 ms, about 30 s, and idles the main looper each round so a
		// queued broadcast reaches the receiver.
		for (int i = 0; i < 3000 && broadcasts.size() == count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no broadcast arrived in time, get(count) throws IndexOutOfBoundsException and the
		// test fails.
		return broadcasts.get(count);
	}

	private void assertDefaultSound(int type, String track, String folder) throws Exception {
		// The default URI for the type must be a row in MediaProvider, and its DATA column gives
		// the path of the copied file.
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, type);
		File file = new File(media.rows.get(sound).getAsString(MediaStore.MediaColumns.DATA));
		// The copy must sit under the public directory for the type, e.g. DIRECTORY_RINGTONES for
		// a ringtone, followed by FOLDER.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(folder), FOLDER), file.getParentFile());
		try (InputStream in = app.getAssets().open(FOLDER + "/" + track)) {
			// The copied file's bytes must equal the asset's bytes.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void setsAssetTracksAsRingtoneNotificationAndAlarm() throws Exception {
		assertEquals("RINGTONE_SET", setAs("tone_1.wav", RingtoneManager.TYPE_RINGTONE));
		// The same asset serves as notification and alarm, yet each type gets its own default URI
		// and a copy in its own directory, as checked below.
		assertEquals("RINGTONE_SET", setAs("tone_2.wav", RingtoneManager.TYPE_NOTIFICATION));
		assertEquals("RINGTONE_SET", setAs("tone_2.wav", RingtoneManager.TYPE_ALARM));

		assertDefaultSound(RingtoneManager.TYPE_RINGTONE, "tone_1.wav", Environment.DIRECTORY_RINGTONES);
		assertDefaultSound(RingtoneManager.TYPE_NOTIFICATION, "tone_2.wav", Environment.DIRECTORY_NOTIFICATIONS);
		assertDefaultSound(RingtoneManager.TYPE_ALARM, "tone_2.wav", Environment.DIRECTORY_ALARMS);
		ContentValues alarm = media.rows.get(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		// The alarm row is flagged as alarm and not as ringtone.
		assertTrue(alarm.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
		assertFalse(alarm.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
	}

	@Test
	public void unmountedStorageSendsTheError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("ERROR", setAs("tone_1.wav", RingtoneManager.TYPE_RINGTONE));
		// On unmounted storage the service reports ERROR without setting a default ringtone or
		// inserting any row.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertTrue(media.rows.isEmpty());
	}
}
