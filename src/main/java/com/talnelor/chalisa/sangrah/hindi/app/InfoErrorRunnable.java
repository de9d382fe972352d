package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * When the track's file cannot be opened, the info dialog opens with only the item's title and
 * description.
 */
final class InfoErrorRunnable implements Runnable
{
    final Audio58687 activity;
    final AudioItem item;

    InfoErrorRunnable(Audio58687 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Progress dialog 3 is closed before info dialog 2 opens.
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Blanked fields keep an earlier track's artist, album, year and stream info out of this
        // dialog.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDetails();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
