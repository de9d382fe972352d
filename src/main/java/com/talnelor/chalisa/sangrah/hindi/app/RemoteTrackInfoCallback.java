/*
 * Receives fetched track tags and shows them in dialog 2. It closes dialog 3, clears the loader,
 * takes artist, album and year from the result, and takes the title and description from the item.
 * The stream field is blanked and the scroll offset is reset.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class RemoteTrackInfoCallback
    implements TrackInfoListener
{

    final Audio58690 audioActivity;
    final AudioItem item;

    RemoteTrackInfoCallback(Audio58690 audio, AudioItem audioitem)
    {
        audioActivity = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoLoader = null;
        audioActivity.trackInfoTitle = item.getTitle();
        // A null result is not treated as a failure. The three tag fields are blanked and the
        // dialog still opens with the item's title and details.
        if (trackinfo != null)
        {
            audioActivity.trackInfoArtist = trackinfo.getArtist();
            audioActivity.trackInfoAlbum = trackinfo.getAlbum();
            audioActivity.trackInfoYear = trackinfo.getYear();
        } else
        {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDetails();
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // The pending item is cleared only after all fields are filled, right before dialog 2
        // opens.
        audioActivity.trackInfoItem = null;
        audioActivity.showDialog(2);
    }
}
