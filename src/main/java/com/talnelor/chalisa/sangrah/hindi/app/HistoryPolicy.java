package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Consulted by ActivityHistoryModel when an activity is chosen.
 */
public interface HistoryPolicy {

    /**
     * @return true if the choice was handled and is not to be recorded
     */
    public boolean handleChoice();
}
