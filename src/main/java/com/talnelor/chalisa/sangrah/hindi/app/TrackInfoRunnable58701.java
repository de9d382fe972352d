package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Shows track info from the item alone, with every tag field empty.
 */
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
        // Clears and refreshes before assigning, so the refresh sees empty fields.
        Audio58701.clearTrackInfoFields(owner);
        Audio58701.refreshTrackInfo(owner);
        
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDetail = item.getDetail(); 
        Audio58701.prepareTrackInfoDialog(owner);
        // Set before showDialog, as in the callback path.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
