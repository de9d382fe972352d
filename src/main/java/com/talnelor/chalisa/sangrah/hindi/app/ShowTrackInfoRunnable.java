/*
 * Shows the track-info dialog for an item without fetched metadata. It dismisses dialog 3 and
 * clears the pending item and task. It fills the title and description from the item, blanks the
 * other fields, resets the scroll offset and shows dialog 2.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class ShowTrackInfoRunnable
  implements Runnable
{
  final Audio58688 activity;
  final AudioItem item;
  
  ShowTrackInfoRunnable(Audio58688 audio, AudioItem item)
  {
    this.activity = audio;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.pendingTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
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
