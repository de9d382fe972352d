/*
 * Handles the stream-metadata reply for one playlist item. It removes dialog 3, clears the owner's
 * current task, fills the owner's track-info text fields and then shows dialog 2. The owner and
 * item are fixed when the callback is constructed.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class MetadataCallback58702 implements MetadataListener2
{
    final Audio58702 owner;
    final AudioItem item;

    MetadataCallback58702(Audio58702 audio, AudioItem audioItem)
    {
    	owner = audio;
    	item = audioItem;
    }
	
    // Metadata Interface Callback(s)
	@Override
	public final void onStreamInfo(StreamMetadata metaData) 
	{
		owner.removeDialog(3);
        Audio58702.clearCurrentTask(owner);
        
        // Null and the shared StreamMetadata.empty() instance both take the plain path; the test
        // compares references, not contents.
        if(metaData != null && metaData != StreamMetadata.empty())
        {
        	String lineBreak = System.getProperty("line.separator");
       	 	
       	 	// For example, item title "A" and song title "B" give A, a blank line, then B; an
       	 	// empty song title leaves only the item title.
       	 	if(metaData.getSongTitle().length() > 0)
       	 	{
       	 		owner.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metaData.getSongTitle();
       	 	}
       	 	else
       	 	{
       	 		owner.trackInfoTitle = item.getTitle();
       	 	}
       	 	
       	 	String status = "";
       	 	
       	 	// Any nonzero status selects the online label, and only 0 selects offline.
       	 	if(metaData.getStatus() != 0)
       	 	{
       	 		status = owner.getString(R.string.metadata_status_online);
       	 	}
       	 	else
       	 	{
       	 		status = owner.getString(R.string.metadata_status_offline);
       	 	}
       	 	
       	 	// Each format resource receives Integer arguments. The resulting status line and the
       	 	// four count and bitrate lines are joined with the platform line separator.
       	 	String currentListeners = owner.getString(R.string.metadata_current_listeners, Integer.valueOf(metaData.getCurrentListeners()), Integer.valueOf(metaData.getUniqueListeners()));
       	 	String peakListeners = owner.getString(R.string.metadata_peak_listeners, Integer.valueOf(metaData.getPeakListeners()));
       	 	String maxListeners = owner.getString(R.string.metadata_max_listeners, Integer.valueOf(metaData.getMaxListeners()));
       	 	String bitRate = owner.getString(R.string.metadata_bitrate, Integer.valueOf(metaData.getBitrate()));
       	 	owner.trackInfoShoutcast = status + lineBreak + currentListeners + lineBreak + peakListeners + lineBreak + maxListeners + lineBreak + bitRate;
        }
        else
        {
        	owner.trackInfoTitle = item.getTitle();
        	owner.trackInfoShoutcast = "";
        }
        
        // Artist, album and year are blanked on both paths, and the details always come from the
        // item.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDetail = item.getDetails();
        
        // All fields, the scroll reset and the showing flag are set before showDialog(2) is
        // called.
        Audio58702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio58702.clearTrackInfoItem(owner);
        owner.showDialog(2);
	}
}
