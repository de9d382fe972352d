/*
 * Fills the Audio58693 activity's track-info fields from a TrackInfo result and opens dialog 2
 * after removing dialog 3. A null result leaves artist, album and year empty, and the
 * stream-status text is always cleared.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackDetailsCallback implements TrackInfoListener {

	final Audio58693 audio;
	final AudioItem item;

	TrackDetailsCallback(Audio58693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDetails();
		
		// Resets the saved scroll offset so the new dialog opens at the top, not at a previous
		// item's position.
		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		
		// Cleared just before the dialog opens, so the request counts as finished.
		audio.pendingTrackInfoItem = null;
		audio.showDialog(2);
	}
}
