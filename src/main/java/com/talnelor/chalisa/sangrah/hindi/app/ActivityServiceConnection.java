package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection. */
final class ActivityServiceConnection implements ServiceConnection {
    /** The activity. */
    final Audio58704 activity;
    
    /**
     * Initializes the activity.
     * 
     * @param activity the activity
     */
    ActivityServiceConnection(Audio58704 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // This cast requires the binder to be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        
        activity.updateSeekBar();
        Audio58704.access$3900();
        // When the service is already paused, an extra step runs so the screen matches that state.
        if (activity.audioService.getState() == PlayerState.Paused) {
        	Audio58704.access$6400(activity);
    	}
        
        if (activity.playlist != null && activity.audioService != null) {
            // An empty service gets our playlist; a non-empty one that matches ours replaces it.
            final Playlist other = activity.audioService.getPlaylist();
            
            // A service with no playlist, or an empty one, takes this activity's playlist.
            if (other == null || other.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(Audio58704.access$4600());
            } else if (activity.playlist.isEquivalent(other)) {
                activity.playlist = other;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(Audio58704.access$4600());
                Audio58704.access$4600();
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                
                if (adapter != null) {
                    adapter.setPlaylist(other);
                }
            }
            
            Audio58704.access$4600();
            // The initial sync runs only when the activity has asked for it.
            if (activity.needsInitialSync) {
                Audio58704.access$7200(activity);
                Audio58704.access$7300(activity);
            }
        }
        
        Audio58704.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
