/*
 * Receives fetched track info for one item, removes dialog 3 and fills the owner's track-info
 * fields. It then marks the info as shown and opens dialog 2. A null result still opens the
 * dialog, with artist, album and year blank.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoCallback58701 implements TrackInfoListener
{
    final Audio58701 owner;
    final AudioItem item;

    TrackInfoCallback58701(Audio58701 audio, AudioItem audioItem)
    {
    	owner = audio;
    	item = audioItem;
    }
    
    // TrackInfo Listener Interface Callback(s)
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) 
    {
    	owner.removeDialog(3);
        owner.trackInfoItem = null;
        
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
        
        // The shoutcast text is always blank here, and the description comes from the item, not
        // from the result.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        
        // The loader reference is cleared before the dialog opens, so a later cancel finds no
        // loader and does nothing.
        owner.trackInfoLoader = null;
        
        owner.showDialog(2);
    }
}
