package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Fills the track info fields from the tags read for an asset or URL track, then shows dialog 2 in
 * place of progress dialog 3.
 */
final class TrackInfoCallback58687 implements TrackInfoListener
{
    final Audio58687 activity;
    final AudioItem item;

    TrackInfoCallback58687(Audio58687 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        // The title always comes from the item; a null result leaves artist, album and year blank.
        this.activity.trackInfoTitle = this.item.getTitle();
        // A non-null info may still hold null tags, e.g. TrackInfo.empty(), and these pass through
        // unchanged.
        if (info != null)
        {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDetails();
        // Each new lookup opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared so a late cancel of dialog 3 finds no task and does nothing.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
