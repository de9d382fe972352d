package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Fallback that shows only the title and URL, with all other fields blank.
 */
final class TrackInfoRunnable2 implements Runnable {

	final Audio58693 audio;
	final AudioItem item;
	
	TrackInfoRunnable2(Audio58693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		Audio58693.resetTrackInfo(audio);
		
		// The info state is updated before the fields are filled, unlike the metadata callbacks.
		Audio58693.updateInfoState(audio);
		
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		
		Audio58693.loadTrackInfoFields(audio);
		
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
