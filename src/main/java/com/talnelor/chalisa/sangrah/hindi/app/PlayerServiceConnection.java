/*
 * Stores the bound player service on the activity, marks it bound and refreshes the seek bar, then
 * reconciles playlists: a non-empty service playlist matching the activity's replaces the
 * activity's copy and feeds the adapter, while a null or empty one receives the activity's
 * playlist. On first load, saved playlist and settings follow, and the cache service setup always
 * ends the connect.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class to handle player service connections.
 */
final class PlayerServiceConnection implements ServiceConnection {
	
	/**
	 * Parent activity.
	 */
	final Audio58676 audio;
	
	/**
	 * Constructor.
	 * 
	 * @param audio Parent activity.
	 */
	PlayerServiceConnection(Audio58676 audio) {
		this.audio = audio;
	
		return;
	}

	/**
	 * Service connect callback.
	 * 
	 * @param name Component class name.
	 * @param service Service binding.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;

        audio.updateSeekBar();
        
        if (audio.audioService.getState() == PlayerState.Paused) {
        	audio.toggleButtonImage();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
        	// Check the playlist held by the player service.
        	Playlist servicePlaylist = audio.audioService.getPlaylist();
        	// A non-empty service playlist that differs from the activity's is left untouched,
        	// with no play order applied.
        	if (servicePlaylist != null && servicePlaylist.size() != 0) {
        		if (audio.playlist.isSamePlaylist(servicePlaylist)) {
        			// Adopting the service's instance makes activity, adapter and service share
        			// one playlist object.
        			audio.playlist = servicePlaylist;
        			
        			audio.audioService.refresh();
        			audio.audioService.setPlayOrder(audio.getPlaylistMode());
        			
        			PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
        			if (adapter != null) {
        				adapter.setPlaylist(audio.playlist);
        			}
        		}
        	}
        	else {
			        audio.audioService.setPlaylist(audio.playlist);
			        audio.audioService.refresh();
			        audio.audioService.setPlayOrder(audio.getPlaylistMode());
        	}
        	
        	if (audio.firstLoad) {
 		        audio.loadSavedPlaylist();
 		        audio.loadSavedSettings();
 		    }
        }
        
        // Called even when the activity has no playlist.
        audio.initCacheService();
        
        return;
	}

	/**
	 * Service disconnect callback.
	 * 
	 * @param name Component class name.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The audioService reference is kept; only this flag records the loss.
		audio.serviceBound = false;
		
		return;
	}
}
