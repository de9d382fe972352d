/*
 * Turns stream metadata for an item on Audio58683 into track-info fields. It closes dialog 3,
 * drops trackInfoTask and trackInfoItem, and opens dialog 2. Present metadata adds the song title
 * and a listener summary; otherwise only the item's title and details are used.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackErrorCallback implements MetadataListener2
{
    final Audio58683 audio;
    final AudioItem item;
    
    TrackErrorCallback(final Audio58683 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        // The != test compares references, so only null or the exact instance returned by
        // StreamMetadata.empty() takes the plain path.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            // Lines are joined with the platform line separator. For example, an item title Radio
            // with song Aarti gives Radio, a blank line, then Aarti.
            final String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            }
            else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            final StringBuilder sb = new StringBuilder();
            String status;
            // Any non-zero status counts as online; 0 counts as offline.
            if (streamMetadata.getStatus() != 0) {
                status = this.audio.getString(R.string.metadata_status_online);
            }
            else {
                status = this.audio.getString(R.string.metadata_status_offline);
            }
            // The summary lists, one per line, the status, current and unique listeners, peak, max
            // and bitrate, each from a format string resource.
            this.audio.trackInfoShoutcast = sb.append(status).append(property).append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() })).append(property).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { streamMetadata.getPeakListeners() })).append(property).append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { streamMetadata.getMaxListeners() })).append(property).append(this.audio.getString(R.string.metadata_bitrate, new Object[] { streamMetadata.getBitrate() })).toString();
        }
        else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths because stream metadata supplies none
        // of them.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDetails();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
