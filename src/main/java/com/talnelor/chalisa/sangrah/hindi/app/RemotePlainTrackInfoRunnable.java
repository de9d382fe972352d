package com.talnelor.chalisa.sangrah.hindi.app;

// Referenced classes of package com.talnelor.chalisa.sangrah.hindi.app:
//            Audio58690, AudioItem

final class RemotePlainTrackInfoRunnable
    implements Runnable
{

    final Audio58690 audioActivity;
    final AudioItem item;

    /**
     * Fallback with no lookup: shows only the title and URL.
     */
    RemotePlainTrackInfoRunnable(Audio58690 audio58690, AudioItem audioitem)
    {
        audioActivity = audio58690;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Audio58690.resetTrackInfoTask(audioActivity);
        // The display refresh runs before the fields are filled, unlike the callback path.
        Audio58690.updateTrackInfoDisplay(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoUrl = item.getUrl();
        Audio58690.prepareTrackInfoDialog(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
