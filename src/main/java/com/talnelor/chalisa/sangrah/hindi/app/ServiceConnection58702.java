/*
 * On binding, stores the audio service, sets serviceConnected and refreshes the seek bar, then
 * reconciles playlists. If the service holds a non-empty playlist that matches the owner's, the
 * owner adopts the service's instance. If the service's playlist is null or empty, the service
 * takes the owner's list. Mode indicators are updated last. Disconnect only clears
 * serviceConnected.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
    	audio.serviceConnected = true;
    	
    	// Update Playback State
    	audio.updateSeekBar();
    	
    	// Only the Paused state starts the progress timer from this callback.
    	if(audio.audioService.getState() == PlayerState.Paused)
    	{
    		Audio58702.startProgressTimer(audio);
    	}
    	
    	if(audio.playlist != null && audio.audioService != null)
    	{
    		// Update Your List, Or Their List, Depends On The Previous State
    		Playlist newList = audio.audioService.getPlaylist();
    		
    		if(newList != null && newList.size() != 0)
    		{
    			// A non-empty service playlist that differs from the owner's is left untouched,
    			// and the owner keeps its own list.
    			if(audio.playlist.isSamePlaylist(newList) == true)
    			{
    				// Now Playing List
    				audio.playlist = newList;
    				audio.audioService.refresh();
    				audio.audioService.setPlayOrder(audio.getPlaylistMode());
    				
    				PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
    				
    				if(listAdapter != null)
    				{
    					listAdapter.setPlaylist(newList);
    				}
    			}
    		}
    		else
    		{
    			// With no usable playlist in the service, the owner's list is installed, followed
    			// by refresh and the owner's play order.
    			audio.audioService.setPlaylist(audio.playlist);
    			audio.audioService.refresh();
    			audio.audioService.setPlayOrder(audio.getPlaylistMode());
    		}
    		
    		// When needsPlaylistSync is set, the list view is refreshed once and then
    		// clearInitialSync is called.
    		if(audio.needsPlaylistSync == true)
    		{
    			Audio58702.refreshListView(audio, audio.getListView());
    			Audio58702.clearInitialSync(audio);
    		}
    	}
    	
    	Audio58702.updateModeIndicators(audio);
	}
	
	public final void onServiceDisconnected(ComponentName cn) 
	{
		audio.serviceConnected = false;
	}
}
