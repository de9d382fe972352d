package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, adopts or hands over the playlist, restores the track index and paused state, then
 * finishes binding.
 */
final class ServiceConnection58702 implements ServiceConnection
{
	final Audio58702 audio;
	
	ServiceConnection58702(Audio58702 audio)
	{
		this.audio = audio;
	}
	
	// Service Connection Callback(s)
	public final void onServiceConnected(ComponentName cn, IBinder service) 
	{
    	audio.audioService = (AudioService) ((ServiceBinder)service).getService();
    	// Views are initialised only after the service is set, because seek bar setup reads it.
    	audio.serviceConnected = true;
    	
    	// Update Playback State
    	audio.initViews();
    	Audio58702.updateSeekBarState();
    	
    	// Paused state is restored before the playlist is reconciled.
    	if(audio.audioService.getState() == PlayerState.Paused)
    	{
    		Audio58702.restorePausedState(audio);
    	}
    	
    	// The service null check here adds nothing, since the service was dereferenced above.
    	if(audio.playlist != null && audio.audioService != null)
    	{
    		// Update Your List, Or Their List, Depends On The Previous State
    		Playlist newList = audio.audioService.getPlaylist();
    		
    		// If the service already holds the same items, its list object is adopted so that both
    		// share one instance. Otherwise this screen's list is handed over.
    		if(newList != null && newList.size() != 0)
    		{
    			// A non-empty service list with different items is left unchanged.
    			if(audio.playlist.hasSameItems(newList) == true)
    			{
    				// Now Playing List
    				audio.playlist = newList;
    				audio.audioService.refresh();
    				audio.audioService.setPlayOrder(Audio58702.getSavedTrackIndex());
    				Audio58702.getSavedTrackIndex();
    				
    				PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
    				
    				if(listAdapter != null)
    				{
    					listAdapter.setPlaylist(newList);
    				}
    			}
    		}
    		else
    		{
    			audio.audioService.setPlaylist(audio.playlist);
    			audio.audioService.refresh();
    			audio.audioService.setPlayOrder(Audio58702.getSavedTrackIndex());
    		}
    		
    		Audio58702.getSavedTrackIndex();
    		
    		// A pending sync runs only after the list is settled, and its flag is then cleared.
    		if(audio.needsPlaylistSync == true)
    		{
    			Audio58702.syncPlaylistState(audio);
    			Audio58702.clearPendingSync(audio);
    		}
    	}
    	
    	// Always runs, even when there is no playlist.
    	Audio58702.finishServiceBinding(audio);
	}
	
	public final void onServiceDisconnected(ComponentName cn) 
	{
		audio.serviceConnected = false;
	}
}
