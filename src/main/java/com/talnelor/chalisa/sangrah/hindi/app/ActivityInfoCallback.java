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
        Audio58704.access$4400(activity);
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
        activity.trackInfoDetails = item.getDetails();
        Audio58704.access$4800(activity);
        activity.showingTrackInfo = true;
        // The cache refresh is cleaned up before the dialog opens, so it does not update the list
        // behind it.
        activity.cleanupCacheRefreshTask();
        
        activity.showDialog(2);
    }
}
