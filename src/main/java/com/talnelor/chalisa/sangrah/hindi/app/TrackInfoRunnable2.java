/*
 * Opens dialog 2 for the Audio58693 activity with only the item's title and details after removing
 * dialog 3, leaving every other track-info field empty.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoRunnable2 implements Runnable {

	final Audio58693 audio;
	final AudioItem item;
	
	TrackInfoRunnable2(Audio58693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		
		// The pending request is cleared before any field is filled, so nothing waits on it.
		audio.pendingTrackInfoItem = null;
		
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDetails();
		
		// Reset so the dialog opens at the top.
		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
