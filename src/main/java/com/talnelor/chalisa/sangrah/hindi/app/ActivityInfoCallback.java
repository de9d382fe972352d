package com.talnelor.chalisa.sangrah.hindi.app;

/** Updates the track info when the metadata has been received. */
final class ActivityInfoCallback implements TrackInfoListener {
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
    ActivityInfoCallback(Audio58704 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio58704.clearCurrentTask(activity);
        activity.trackInfoTitle = item.getTitle();
        
        // With no track info, artist, album and year are cleared, so a null result still shows the
        // dialog.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        // This field is cleared because it only holds stream data, which does not apply to a
        // track.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDetails();
        Audio58704.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // The cache refresh is cleaned up before the dialog opens, so it does not update the list
        // behind it.
        Audio58704.clearTrackInfoItem(activity);
        
        activity.showDialog(2);
    }
}
