/*
 * Runs when a RemoteInfoTask finishes. It closes the progress dialog, builds the title and server
 * summary strings from the result, and clears the fields a stream cannot fill. It then resets the
 * scroll offset and opens dialog 2, which reads these activity fields.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Fills the track info fields from a live stream's server status, then shows dialog 2 in place of
 * progress dialog 3.
 */
final class StreamInfoCallback58687 implements MetadataListener2
{
    final Audio58687 activity;
    final AudioItem item;

    StreamInfoCallback58687(Audio58687 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata result)
    {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        // The empty result is a shared instance, so it is told apart by identity.
        if (result != null && result != StreamMetadata.empty())
        {
            String newline = System.getProperty("line.separator");
            // With a song title, the title reads as the item's title, an empty line, then the song
            // the server reports.
            if (result.getSongTitle().length() > 0)
                this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + result.getSongTitle();
            else
                this.activity.trackInfoTitle = this.item.getTitle();
            // Any nonzero status counts as online. Each later line fills one format string, with
            // current and unique listeners sharing a line.
            this.activity.trackInfoShoutcast = (result.getStatus() != 0
                    ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))
                    + newline + this.activity.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())
                    + newline + this.activity.getString(R.string.metadata_peak_listeners, result.getPeakListeners())
                    + newline + this.activity.getString(R.string.metadata_max_listeners, result.getMaxListeners())
                    + newline + this.activity.getString(R.string.metadata_bitrate, result.getBitrate());
        }
        else
        {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        // Streams carry no artist, album or year.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDetails();
        // Offset 0 makes the dialog open at the top, since ScrollToBottomRunnable scrolls to this
        // value.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Clearing the task makes the cancel listener of dialog 3 do nothing if it fires later.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
