package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Fills the track info dialog from tag details. Dialog 3 is closed before dialog 2 opens.
 */
final class TrackDetailsCallback implements TrackInfoListener {

	final Audio58693 audio;
	final AudioItem item;

	TrackDetailsCallback(Audio58693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackDetailsLoaded(TrackInfo info) {
		audio.removeDialog(3);
		Audio58693.resetTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		
		// When the details are null, artist, album and year are blanked rather than left from an
		// earlier lookup.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		// Tag details carry no stream data, so that field is cleared.
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		
		Audio58693.loadTrackInfoFields(audio);
		
		audio.showingTrackInfo = true;
		
		Audio58693.updateInfoState(audio);
		audio.showDialog(2);
	}
}
