package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Callback for the track info retrieval task.
 */
final class TrackInfoCallback4 implements TrackInfoListener {
    
    /** The activity that is being updated. */
    final Audio58691 audio;
    
    /** The item being updated. */
    final AudioItem item;
    
    /**
     * Creates a new callback to receive the metadata returned by the
     * asynchronous loader and display it with the owning activity. 
     * 
     * @param audio The audio playlist activity.
     * @param item The audio item being updated.
     */
    TrackInfoCallback4(Audio58691 audio,
            AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnelor.chalisa.sangrah.hindi.app.TrackInfoListener#onTrackInfo(com.talnelor
     * .chalisa.sangrah.hindi.app.TrackInfo)
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        
        // remove the progress dialog
        audio.removeDialog(3);
        
        // the lookup task is done
        audio.loadTask = null;
        
        // set the title
        audio.trackTitle = item.getTitle();
        
        // With no track info, artist, album and year are blanked so values from a previous track
        // do not remain.
        if (trackInfo != null) {
            audio.trackArtist = trackInfo.getArtist();
            audio.trackAlbum = trackInfo.getAlbum();
            audio.trackYear = trackInfo.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        
        // The Shoutcast text is cleared because this callback only fills in tag data.
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDetails();

        // update the view, set the flag, reset and show
        audio.trackInfoScrollY = 0;
        // The flag is set before the dialog is shown; the dismiss and cancel listeners clear it
        // again.
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
