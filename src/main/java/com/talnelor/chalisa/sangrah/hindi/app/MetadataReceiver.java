package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Class to handle metadata requests.
 */
final class MetadataReceiver implements TrackInfoListener {
	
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
	MetadataReceiver(Audio58676 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		
		return;
	}
		
	/**
	 * Metadata complete listener.
	 * 
	 * @param result Track metadata.
	 */
	@Override
	public void onTrackInfo(TrackInfo result) {
		audio.removeDialog(3);
		audio.currentTask = null;
		
		// Check for null metadata object.
    	if (result != null) {
    		// The title always comes from the item, not the file tags; other fields come from the
    		// metadata, which may hold nulls.
    		audio.trackInfoTitle = item.getTitle();
    		audio.trackInfoArtist = result.getArtist();
    		audio.trackInfoAlbum = result.getAlbum();
    		audio.trackInfoYear = result.getYear();
    		audio.trackInfoShoutcast = "";
    		audio.trackInfoDescription = item.getDetails();
    	}
    	else {
    		audio.trackInfoTitle = item.getTitle();
    		audio.trackInfoArtist = "";
    		audio.trackInfoAlbum = "";
    		audio.trackInfoYear = "";
    		audio.trackInfoShoutcast = "";
    		audio.trackInfoDescription = item.getDetails();
    	}
    	
    	audio.trackInfoScrollY = 0;
	    
	    audio.showingTrackInfo = true;
	    
	    // The item whose info was asked for is done with.
	    audio.pendingInfoItem = null;
	    
    	audio.showDialog(2);
    	
    	return;
	}
}
