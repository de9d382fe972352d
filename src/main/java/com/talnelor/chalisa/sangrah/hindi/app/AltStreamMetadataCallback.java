/*
 * Receives stream metadata for one AudioItem and fills the Audio58689 track-info fields before
 * showing dialog 2. It first dismisses dialog 3 and clears the pending item. It then builds the
 * title and a multi-line status block from the metadata, or falls back to the item's title with an
 * empty status when none arrived.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class AltStreamMetadataCallback
  implements MetadataListener2
{
  final Audio58689 activity;
  final AudioItem item;
  
  AltStreamMetadataCallback(Audio58689 audio, AudioItem item)
  {
    this.activity = audio;
    this.item = item;
  }
  
  @Override
  public final void onStreamInfo(StreamMetadata metadata)
  {
    this.activity.removeDialog(3);
    Audio58689.clearPendingTrackInfoItem(this.activity);
    // Null and the shared empty instance both count as no metadata; the identity check means only
    // that exact instance is treated as empty.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String str = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        // A song title is added after a blank line, e.g. "Radio", separator, separator, "Song".
        this.activity.trackInfoTitle = (this.item.getTitle() + str + str + metadata.getSongTitle());
      }
      else
      {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      // Five lines joined by the platform separator: online when status is nonzero and offline
      // otherwise, current and unique listeners, peak, maximum, and bitrate.
      this.activity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + str + this.activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + str + this.activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + str + this.activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + str + this.activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    // Blanked so values from a previously shown track do not carry into this dialog.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDetails();
    // The scroll offset is reset so the dialog opens at the top, and the load task is cleared
    // before dialog 2 is shown.
    Audio58689.resetTrackInfoScrollY(this.activity);
    this.activity.showingTrackInfo = true;
    Audio58689.clearLoadTask(this.activity);
    this.activity.showDialog(2);
  }
}
