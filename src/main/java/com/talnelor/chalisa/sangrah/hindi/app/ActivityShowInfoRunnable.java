package com.talnelor.chalisa.sangrah.hindi.app;

/** Shows the track info dialog with only the item's title. */
final class ActivityShowInfoRunnable implements Runnable {
    /** The activity. */
    final Audio58704 activity;
    /** The item. */
    final AudioItem item;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     * @param item the item
     */
    ActivityShowInfoRunnable(Audio58704 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // The dialog is removed first, so this dialog and the track info dialog are never open
        // together.
        activity.removeDialog(3);
        Audio58704.clearCurrentTask(activity);
        Audio58704.clearTrackInfoItem(activity);
        
        // Only title and details come from the item; every other field is cleared, so nothing is
        // left over from an earlier item.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDetails();
        Audio58704.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
