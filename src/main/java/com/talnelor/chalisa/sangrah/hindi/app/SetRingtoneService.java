/*
 * Handles each request on the IntentService's worker thread, one at a time. It reads the item,
 * folder and sound type from the intent extras, picks the matching public directory and copies the
 * track's bytes there from the first source that applies. It then registers the copy in the media
 * store and sets that entry as the system default for the type. Any IOException or
 * SecurityException along the way ends the request with the ERROR broadcast instead of
 * RINGTONE_SET.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies AUDIO_ITEM (an asset under AUDIO_FOLDER, a file in the audio cache or the file at its URL)
 * to AUDIO_FOLDER in the shared ringtones, notifications or alarms folder, adds it to the media
 * store and makes it the default sound of RINGTONE_TYPE; then broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// A null or empty folder puts the file straight into the public directory and looks the
		// asset up at the assets root.
		boolean hasFolder = folder != null && !"".equals(folder);

		try
		{
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				throw new IOException("External storage not mounted");

			// Alarm and notification types get their own directories; every other value, including
			// the default ringtone type, falls back to Ringtones.
			String dirType = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			File dir = Environment.getExternalStoragePublicDirectory(dirType);

			if (hasFolder)
				dir = new File(dir, folder);

			dir.mkdirs();

			// The copy is named after the last path segment of the item's URI, so tracks/a.mp3
			// becomes a.mp3 in the target directory.
			File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
			File cached = new File(new AudioCacheMap().createFilePath(item.getUri()));
			InputStream in;

			// Sources are tried in this order: the bundled asset (under the folder when one is
			// given), then a cached download at the path AudioCacheMap derives from the URI, then
			// the network.
			if (item.isAsset())
				in = getAssets().open(hasFolder ? folder + "/" + item.getUri() : item.getUri());
			else if (cached.exists())
				in = new FileInputStream(cached);
			else
				in = new URL(item.getUri()).openStream();

			try (InputStream from = in; OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[8192];
				int count;

				while ((count = from.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}

			ContentValues values = new ContentValues();

			values.put(MediaStore.MediaColumns.DATA, file.getPath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName())));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// A track set again replaces its earlier entry.
			getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getPath() });
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

			if (uri == null)
				throw new IOException("Not added to the media store: " + file.getPath());

			// The new media store URI, not the file path, becomes the default, so the sound is
			// found through its fresh entry.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

			broadcast("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.RINGTONE_SET");
		}
		catch (IOException | SecurityException e)
		{
			broadcast("com.talnelor.chalisa.sangrah.hindi.app.SetRingtoneService.ERROR");
		}
	}

	private void broadcast(String action)
	{
		Intent msg = new Intent(action);

		// Every category on an intent must appear in a receiver's filter, so receivers have to
		// list the default category to get this broadcast.
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(msg);
	}
}
