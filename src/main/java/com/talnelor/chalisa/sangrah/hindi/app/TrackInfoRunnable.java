package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Runnable to launch a foreground activity to show the track info dialog box.
 */
final class TrackInfoRunnable implements Runnable {
	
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
	TrackInfoRunnable(Audio58676 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		
		return;
	}
	
	/**
	 * Launch dialog box on main thread.
	 */
	@Override
	public void run() {
		// Used when no metadata is read: the progress dialog is closed and the item released
		// first, then the dialog opens with the title and path only.
		audio.removeDialog(3);
		audio.currentTask = null;
    	audio.pendingInfoItem = null;
    	
    	// Nullify the track info.
    	audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";
    	audio.trackInfoShoutcast = "";	
    	audio.trackInfoDescription = item.getDetails();
    	
    	audio.trackInfoScrollY = 0;
	    
	    audio.showingTrackInfo = true;
	    
    	audio.showDialog(2);
    	
    	return;
	}
}
