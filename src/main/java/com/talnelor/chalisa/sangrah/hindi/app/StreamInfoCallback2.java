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
        
        // clear the progress icon
        Audio58691.hideRefreshProgress(audio);

        // if the metadata was populated, then initialize the track
        // information string (otherwise leave the strings blank)
        if (metadata != null && metadata != StreamMetadata.empty()) {
            
            // get the end of line string
            String eol = System.getProperty("line.separator");
            
            // get the stream name from the shoutcast information, if present
            if (metadata.getStreamName().length() > 0) {
                // The stream name goes under the title, separated by a blank line, when the
                // metadata has one.
                audio.trackInfoTitle = item.getTitle() + eol + eol
                        + metadata.getStreamName();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // display the metadata message
            audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? 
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
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        
        // Stream metadata has no artist, album or year, so these are blanked to keep values from a
        // previous track from showing.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDetail = item.getDetails();

        // update the view, set the flag, reset and show
        Audio58691.updateTrackInfoViews(audio);
        // The flag is set before the dialog is shown; the dismiss and cancel listeners clear it
        // again.
        audio.showingTrackInfo = true;
        Audio58691.resetTrackInfo(audio);
        audio.showDialog(2);
    }
}
