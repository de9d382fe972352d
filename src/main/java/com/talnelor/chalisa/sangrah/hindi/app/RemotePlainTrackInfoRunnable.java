/*
 * Opens dialog 2 with only the item's own details. It closes dialog 3, clears the loader and the
 * pending item, and takes the title and description from the item. Artist, album, year and stream
 * fields are blanked, and the scroll offset goes back to the top.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class RemotePlainTrackInfoRunnable
    implements Runnable
{

    final Audio58690 audioActivity;
    final AudioItem item;

    RemotePlainTrackInfoRunnable(Audio58690 audio, AudioItem audioitem)
    {
        audioActivity = audio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoLoader = null;
        audioActivity.trackInfoItem = null;
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDetails();
        audioActivity.trackInfoScrollY = 0;
        // The flag is raised before showDialog, so it is true while dialog 2 is built.
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
