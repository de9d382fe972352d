/*
 * Shows track info built only from the item, with no fetched data. It removes dialog 3 and clears
 * the loader and pending item. It sets the title and description, blanks artist, album, year and
 * shoutcast, resets the scroll to the top and then shows dialog 2.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoRunnable58701 implements Runnable 
{
    final Audio58701 owner;
    final AudioItem item;

    TrackInfoRunnable58701(Audio58701 audio, AudioItem audioItem)
    {
    	owner = audio;
    	item = audioItem;
    }
	
	public final void run() 
    {
    	owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoLoader = null;
        
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
