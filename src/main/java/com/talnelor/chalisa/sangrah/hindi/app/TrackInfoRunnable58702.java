/*
 * Shows track info taken only from the item. It removes dialog 3 and clears the current task and
 * pending item. It sets the title and details, empties artist, album, year and shoutcast, resets
 * the scroll offset and opens dialog 2.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoRunnable58702 implements Runnable 
{
    final Audio58702 owner;
    final AudioItem item;

    TrackInfoRunnable58702(Audio58702 audio, AudioItem audioItem)
    {
    	owner = audio;
    	item = audioItem;
    }
	
	public final void run() 
    {
    	owner.removeDialog(3);
        Audio58702.clearCurrentTask(owner);
        Audio58702.clearTrackInfoItem(owner);
        
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDetail = item.getDetails(); 
        Audio58702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
