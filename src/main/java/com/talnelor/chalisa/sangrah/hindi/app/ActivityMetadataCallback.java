/*
 * Fills the activity's track-info fields from stream metadata and shows dialog 2, after removing
 * dialog 3 and clearing the current task. With no usable metadata, the title is the item title
 * alone and the stream block is empty. Otherwise the song title is added under the item title, and
 * a block of status, listener counts and bitrate is built from string resources.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/** Updates the track info when the metadata has been received. */
final class ActivityMetadataCallback implements MetadataListener2 {
    /** The activity. */
    final Audio58704 activity;
    /** The item for which to get metadata. */
    final AudioItem item;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     * @param item the item
     */
    ActivityMetadataCallback(Audio58704 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio58704.clearCurrentTask(activity);
        // The empty case is tested by reference identity against StreamMetadata.empty().
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Track" give "Radio", two line separators,
                // then "Track".
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            
            final StringBuilder shoutcast = new StringBuilder();
            // A status of 0 shows the offline text; any other value shows online.
            shoutcast.append(metadata.getStatus() == 0 ? 
                    activity.getString(R.string.metadata_status_offline) : 
                    activity.getString(R.string.metadata_status_online)).append(newline);
            // The current and unique listener counts fill one resource string as two arguments.
            shoutcast.append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(newline);
            shoutcast.append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(metadata.getPeakListeners())
            })).append(newline);
            shoutcast.append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(metadata.getMaxListeners())
            })).append(newline);
            shoutcast.append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(metadata.getBitrate())
            }));
            activity.trackInfoShoutcast = shoutcast.toString();
        }
        
        // Artist, album and year are always blank in this path, whatever the metadata holds.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDetails();
        Audio58704.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio58704.clearTrackInfoItem(activity);
        
        // All fields are set before showDialog(2) is called.
        activity.showDialog(2);
    }
}
