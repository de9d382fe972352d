package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Runnable that shows the track info dialog with only the item's own
 * title and details.
 */
final class TrackInfoFallback implements Runnable {
    
    /** The activity being represented. */
    final Audio58691 audio;
    
    /** Track item of interest. */
    final AudioItem item;
    
    /**
     * Creates a new fallback handler for the given activity.
     * 
     * @param audio The activity to be notified.
     * @param item The item of interest.
     */
    TrackInfoFallback(Audio58691 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // remove the progress dialog
        audio.removeDialog(3);
        
        // clear the progress icon
        Audio58691.hideRefreshProgress(audio);

        // show whatever information we do have
        Audio58691.resetTrackInfo(audio);
        // Only the item's own title and details are shown; the other fields are blanked so stale
        // values do not remain.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetails();
    
        // update the view, set the flag and show
        Audio58691.updateTrackInfoViews(audio);
        // The flag is set before the dialog is shown; the dismiss and cancel listeners clear it
        // again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
