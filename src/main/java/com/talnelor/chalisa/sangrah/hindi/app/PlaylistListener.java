package com.talnelor.chalisa.sangrah.hindi.app;

import java.util.List;

/**
 * Receives two updated lists.
 */
public interface PlaylistListener {
    
    /**
     * Updates the lists.
     * 
     * @param files the first list
     * @param streams the second list
     */
    public void updateLists(List files, List streams);
}
