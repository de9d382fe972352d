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
        
        // the lookup task is done
        audio.loadTask = null;

        // show whatever information we do have
        audio.pendingItem = null;
        // Only the item's own title and details are shown; the other fields are blanked so stale
        // values do not remain.
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDetails();
    
        // update the view, set the flag and show
        audio.trackInfoScrollY = 0;
        // The flag is set before the dialog is shown; the dismiss and cancel listeners clear it
        // again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
