/*
 * Receives fetched track tags for the activity and shows them in dialog 2. It closes dialog 3,
 * clears the pending item, takes artist, album and year from the result, and takes the title and
 * description from the item. The stream field is blanked and the scroll offset is reset.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoSuccessHandler
    implements TrackInfoListener
{

    final Audio58689 audioActivity;
    final AudioItem item;

    TrackInfoSuccessHandler(Audio58689 audio, AudioItem audioitem)
    {
        audioActivity = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioActivity.removeDialog(3);
        Audio58689.clearPendingTrackInfoItem(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog. The three tag fields are just blanked.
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
        Audio58689.resetTrackInfoScrollY(audioActivity);
        audioActivity.showingTrackInfo = true;
        // The load task is cleared only after every field is set, right before dialog 2 opens.
        Audio58689.clearLoadTask(audioActivity);
        audioActivity.showDialog(2);
    }
}
