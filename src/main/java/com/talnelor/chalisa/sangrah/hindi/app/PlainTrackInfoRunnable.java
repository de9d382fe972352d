/*
 * Shows the track-info dialog for an item without fetched tags. It closes dialog 3, drops the
 * pending item and the load task, takes the title and description from the item, blanks the other
 * fields, resets the scroll offset and opens dialog 2.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class PlainTrackInfoRunnable
    implements Runnable
{

    final Audio58689 audioActivity;
    final AudioItem item;

    PlainTrackInfoRunnable(Audio58689 audio, AudioItem audioitem)
    {
        audioActivity = audio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Audio58689.clearPendingTrackInfoItem(audioActivity);
        // Here the load task is cleared before the fields are filled, unlike the listener path.
        Audio58689.clearLoadTask(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDetails();
        Audio58689.resetTrackInfoScrollY(audioActivity);
        // The flag is raised before showDialog, so it is already true while dialog 2 is created.
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
