package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Callback for the Shoutcast header retrieval task.
 */
final class StreamInfoCallback2 implements MetadataListener2 {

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
    StreamInfoCallback2(Audio58691 audio,
            AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnelor.chalisa.sangrah.hindi.app.MetadataListener2#onStreamInfo(com.talnelor
     * .chalisa.sangrah.hindi.app.StreamMetadata)
     */
    @Override
    public void onStreamInfo(StreamMetadata metadata) {
        
        // remove the progress dialog
        audio.removeDialog(3);
        
        // the lookup task is done
        audio.loadTask = null;

        // if the metadata was populated, then initialize the track
        // information string (otherwise leave the strings blank)
        if (metadata != null && metadata != StreamMetadata.empty()) {
            
            // get the end of line string
            String eol = System.getProperty("line.separator");
            
            // get the stream name from the shoutcast information, if present
            if (metadata.getSongTitle().length() > 0) {
                // The stream name goes under the title, separated by a blank line, when the
                // metadata has one.
                audio.trackTitle = item.getTitle() + eol + eol
                        + metadata.getSongTitle();
            } else {
                audio.trackTitle = item.getTitle();
            }
            
            // display the metadata message
            audio.trackShoutcast = (metadata.getStatus() != 0 ? 
                    audio.getString(R.string.metadata_status_online) : 
                        audio.getString(R.string.metadata_status_offline))
                    + eol 
                    + audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + eol 
                    + audio.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())
                    + eol 
                    + audio.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()) 
                    + eol 
                    + audio.getString(R.string.metadata_bitrate,
                            metadata.getBitrate());
            

        } else {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        }
        
        // Stream metadata has no artist, album or year, so these are blanked to keep values from a
        // previous track from showing.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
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
