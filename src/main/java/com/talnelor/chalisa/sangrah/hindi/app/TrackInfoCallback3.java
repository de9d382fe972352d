/*
 * Fills the Audio58688 track-info fields from a TrackInfo result for one AudioItem and shows
 * dialog 2. Before that, it dismisses dialog 3 and clears the pending item.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoCallback3
  implements TrackInfoListener
{
  final Audio58688 activity;
  final AudioItem item;
  
  TrackInfoCallback3(Audio58688 audio, AudioItem item)
  {
    this.activity = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // A null result leaves artist, album and year empty; the title and description come from the
    // item in both cases.
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // No stream status is produced on this path, so it is blanked, and the scroll offset restarts
    // at zero before the pending task is cleared.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDetails();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingTask = null;
    this.activity.showDialog(2);
  }
}
