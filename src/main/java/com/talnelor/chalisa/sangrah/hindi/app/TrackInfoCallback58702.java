/*
 * Receives track info for one item. It removes dialog 3, clears the owner's current task and fills
 * title, artist, album, year and details. It then resets the scroll position, sets
 * showingTrackInfo and shows dialog 2; a null result leaves artist, album and year empty.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoCallback58702 implements TrackInfoListener
{
    final Audio58702 owner;
    final AudioItem item;

    TrackInfoCallback58702(Audio58702 audio, AudioItem audioItem)
    {
    	owner = audio;
    	item = audioItem;
    }
    
    // TrackInfo Listener Interface Callback(s)
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) 
    {
    	owner.removeDialog(3);
        Audio58702.clearCurrentTask(owner);
        
        owner.trackInfoTitle = item.getTitle();
        
        if(trackInfo != null)
        {
        	owner.trackInfoArtist = trackInfo.getArtist();
        	owner.trackInfoAlbum = trackInfo.getAlbum();
        	owner.trackInfoYear = trackInfo.getYear();
        }
        else
        {
        	owner.trackInfoArtist = "";
        	owner.trackInfoAlbum = "";
        	owner.trackInfoYear = "";
        }
        
        owner.trackInfoShoutcast = "";
        owner.trackInfoDetail = item.getDetails(); 
        Audio58702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        
        // clearTrackInfoItem runs after all fields are set and just before showDialog(2).
        Audio58702.clearTrackInfoItem(owner);
        
        owner.showDialog(2);
    }
}
