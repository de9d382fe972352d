package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Class to handle stream metadata queries.
 */
final class StreamInfoCallback implements MetadataListener2 {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Audio item object.
	 */
	final AudioItem item;
		
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 * @param item Audio item object.
	 */
	StreamInfoCallback(Audio58676 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		
		return;
	}
	
	/**
	 * Metadata complete listener.
	 * 
	 * @param result Stream metadata object.
	 */
	@Override
	public void onStreamInfo(StreamMetadata result) {
		audio.removeDialog(3);
		audio.currentTask = null;
		
		// Compared by identity, so this branch relies on the empty metadata object being a shared
		// instance.
		if (result == null || result == StreamMetadata.empty()) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		else {
			String newline = System.getProperty("line.separator");
			
			// Set Stream title.
			if (result.getSongTitle().length() > 0) {
				// The song title is placed below the item title with one blank line between them.
				audio.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			
			// Create shoutcast stream details as a string.
			audio.trackInfoShoutcast =
				(result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + newline + 
				audio.getString(R.string.metadata_current_listeners, 
						result.getCurrentListeners(),
						result.getUniqueListeners()) + newline +
				audio.getString(R.string.metadata_peak_listeners, 
						result.getPeakListeners()) + newline +
				audio.getString(R.string.metadata_max_listeners, 
						result.getMaxListeners()) + newline + 
				audio.getString(R.string.metadata_bitrate, 
						result.getBitrate());
		}
		
		// Nullify the track details.
		audio.trackInfoArtist = "";
		// Streams carry no artist, album or year, so these fields are cleared on every path.
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDetails();
		
		// The dialog opens at its top.
		audio.trackInfoScrollY = 0;
		
		// Set flag.
		audio.showingTrackInfo = true;

		// The item whose info was asked for is done with.
		audio.pendingInfoItem = null;
		
		// Show dialog box on foreground thread.
		audio.showDialog(2);
		
    	return;
	}
}
