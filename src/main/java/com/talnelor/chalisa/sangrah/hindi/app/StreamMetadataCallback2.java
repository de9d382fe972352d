/*
 * Builds the track-info text for a stream from its metadata and opens dialog 2. With no metadata,
 * or with the shared empty instance, only the item title is shown and the stream field is blank.
 * Otherwise the song title is added under the item title, and a block of lines is built from
 * string resources: online state, listener counts and bitrate. In every case artist, album and
 * year are blanked, the description comes from the item, the scroll offset is reset and the
 * pending item is cleared.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class StreamMetadataCallback2
    implements MetadataListener2
{

    final Audio58690 audioActivity;
    final AudioItem item;

    StreamMetadataCallback2(Audio58690 audio, AudioItem audioitem)
    {
        audioActivity = audio;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoLoader = null;
        // This compares against StreamMetadata.empty() by identity, so only that exact instance
        // counts as empty. Another object with blank fields takes the detailed path.
        if (streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            audioActivity.trackInfoTitle = item.getTitle();
            audioActivity.trackInfoShoutcast = "";
        } else
        {
            // The platform line separator joins the lines. The title becomes the item title, then
            // an empty line, then the song title.
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves the item title alone, with no trailing blank lines.
            if (streammetadata.getSongTitle().length() > 0)
            {
                audioActivity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streammetadata.getSongTitle()).toString();
            } else
            {
                audioActivity.trackInfoTitle = item.getTitle();
            }
            int statusRes;
            // Any non-zero status selects the online text. Only 0 selects offline.
            if (streammetadata.getStatus() != 0)
            {
                statusRes = R.string.metadata_status_online;
            } else
            {
                statusRes = R.string.metadata_status_offline;
            }
            // Five lines are built in order: status, current and unique listeners in one formatted
            // string, peak listeners, max listeners and bitrate. Each line is a format resource
            // filled with integer values.
            audioActivity.trackInfoShoutcast = (new StringBuilder()).append(audioActivity.getString(statusRes)).append(lineSeparator).append(audioActivity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(lineSeparator).append(audioActivity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(lineSeparator).append(audioActivity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(lineSeparator).append(audioActivity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        }
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoDescription = item.getDetails();
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoItem = null;
        audioActivity.showDialog(2);
    }
}
