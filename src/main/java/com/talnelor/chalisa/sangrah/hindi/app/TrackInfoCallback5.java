/*
 * Fills the Audio58693 activity's track-info fields from stream metadata and opens dialog 2 after
 * removing dialog 3. Real metadata adds the song title and a status block; null or the empty
 * instance leaves only the item's title.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoCallback5 implements MetadataListener2 {

	final Audio58693 audio;
	final AudioItem item;

	TrackInfoCallback5(Audio58693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onStreamInfo(StreamMetadata info) {
		audio.removeDialog(3);
		audio.infoTask = null;
		
		// The empty instance is compared by identity, so it is caught only if empty() returns that
		// same object.
		if (info != null && info != StreamMetadata.empty()) {
			
			// Get the platform's preferred line separator...
			String separator = System.getProperty("line.separator");
			
			if (info.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song "Tune" give "Radio", a blank line, then
				// "Tune", using the platform separator.
				audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder builder = new StringBuilder();
			// Any non-zero status counts as online. The lines after it follow in a fixed order:
			// current and unique listeners, peak, maximum, then bitrate, each on its own line.
			builder.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
			builder.append(separator);
			builder.append(audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
			builder.append(separator);
			builder.append(audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
			builder.append(separator);
			builder.append(audio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
			builder.append(separator);
			builder.append(audio.getString(R.string.metadata_bitrate, info.getBitrate()));
			audio.trackInfoShoutcast = builder.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		
		// Stream metadata carries no artist, album or year, so those fields are always emptied
		// here.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDetails();
		
		// Reset to 0 so the dialog starts scrolled to the top.
		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		
		// Cleared only after every field is filled, right before the dialog opens.
		audio.pendingTrackInfoItem = null;
		audio.showDialog(2);
	}
}
