package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as JSON in a file of the app's private storage, with the time it was written.
 * The playlist manager reads or writes it on its worker thread and may set state to CANCELLED from
 * another; a read then stops and leaves no playlist.
 */
final class PlaylistFile {

	/**
	 * Volatile so that a cancel set on another thread is seen between lines of a read.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the file was written, in milliseconds since the epoch; set by read and write. */
	long timestamp;
	private Playlist playlist;

	/** For reading. */
	PlaylistFile() {
	}

	/** For writing this playlist. */
	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/** A missing file throws FileNotFoundException; an unreadable one, IOException. */
	void read(Context context, String fileName) throws IOException {
		// A cancel before the read starts keeps CANCELLED and opens no file.
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Checked per line so a cancel stops early; the return skips FINISHED, and
					// getPlaylist then gives null.
					if (state == TaskState.CANCELLED) {
						return;
					}
					// Line breaks are dropped; JSON needs none between tokens, and written strings
					// keep theirs escaped.
					text.append(line);
				}
			} finally {
				reader.close();
			}
			JSONObject json = new JSONObject(text.toString());
			JSONArray items = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				tracks.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("details"),
						TrackType.valueOf(item.getString("type"))));
			}
			playlist = new Playlist(json.getString("id"), json.getString("name"), tracks, json.getInt("currentIndex"),
					json.getInt("position"), RepeatMode.valueOf(json.getString("repeatMode")),
					PlayOrder.valueOf(json.getString("playOrder")), json.optString("ownerClass", null));
			timestamp = json.getLong("timestamp");
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + fileName, e);
		}
		// A cancel arriving after parsing still wins: the state stays CANCELLED and getPlaylist
		// gives null.
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	/** The playlist read, or null when the read did not finish. */
	Playlist getPlaylist(Context context) {
		return state == TaskState.FINISHED ? playlist : null;
	}

	void write(Context context, String fileName) throws IOException {
		// Unlike read, write starts even after a cancel.
		state = TaskState.RUNNING;
		try {
			JSONArray items = new JSONArray();
			for (AudioItem track : playlist.getTracks()) {
				items.put(new JSONObject().put("uri", track.getUri()).put("title", track.getTitle())
						.put("details", track.getDetails()).put("type", track.getType().name()));
			}
			// Taken just before the file is written; the same millisecond value is stored in the
			// file and kept here.
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("ownerClass", playlist.getOwnerClass())
					.put("currentIndex", playlist.getCurrentIndex()).put("position", playlist.getPosition())
					.put("repeatMode", playlist.getRepeatMode().name()).put("playOrder", playlist.getPlayOrder().name())
					.put("tracks", items);
			// MODE_PRIVATE replaces any earlier file of this name.
			Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
			try {
				writer.write(json.toString());
			} finally {
				writer.close();
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		// A cancel during the write leaves CANCELLED, though the file was written.
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
