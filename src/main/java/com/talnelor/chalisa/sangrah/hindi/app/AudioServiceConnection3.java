package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio playback service that synchronizes the activity
 * with the service once it is bound.
 */
final class AudioServiceConnection3 implements ServiceConnection {
    
    /** The activity being represented. */
    final Audio58691 audio;
    
    /**
     * Creates a new audio service connection for the given activity. 
     * 
     * @param audio The activity to represent.
     */
    AudioServiceConnection3(Audio58691 audio) {
        this.audio = audio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ServiceConnection#onServiceConnected(android.content
     * .ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // indicate that the service is bound
        ServiceBinder binder = (ServiceBinder) service;
        // The binder is assumed to be a ServiceBinder holding an AudioService; any other binder
        // fails the cast.
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        
        // synchronize the player's current state
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        if (audio.audioService.getState() ==
                PlayerState.Paused) {
            // A paused player needs its own handling beyond the general state update.
            audio.stopProgressTimer();
        }
        
        // verify that a playlist is available
        if (audio.playlist != null && audio.audioService != null) {
            
            // a non-empty service playlist with the same tracks replaces the
            // local one; without a service playlist, the local one is handed
            // to the service
            Playlist servicePlaylist = audio.audioService
                    .getPlaylist();
            
            // An empty service playlist is treated like a missing one, so the local playlist is
            // handed to the service.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                
                // do the two lists contain the same tracks?
                if (audio.playlist.isSamePlaylist(servicePlaylist)) {

                    // we'll opt for the service version
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio
                            .getPlayOrder());

                    // update the tracks in the adapter
                    int position = audio.playlist
                            .getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

            // we don't have a service playlist, so use the local playlist
            } else {
                // The service takes the local playlist, refreshes it and moves to the current
                // track index.
                audio.audioService
                        .setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayOrder(audio
                        .getPlayOrder());
            }

            // restore the saved playlist state on the first sync
            int newSelectedPosition = audio.playlist
                    .getCurrentIndex();
            // Saved list state and scroll position are restored only on the first sync.
            if (audio.firstLoad) {
                audio.refreshIndicators();
                audio.updateList(audio.getListView());
            }
        }
        
        // notify that the connection is ready
        audio.bindService(new Intent(audio, AudioCacheService.class), audio.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
