/*
 * Holds one immutable history entry whose value equality lets HistoryLoadTask merge records from
 * the file with those in memory through a LinkedHashSet, dropping exact duplicates.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;

/**
 * One choice in the history: the chosen activity, when it was chosen and its weight.
 */
final class HistoricalRecord {

    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HistoricalRecord))
            return false;
        HistoricalRecord other = (HistoricalRecord) obj;
        // Weights are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ, which
        // keeps equals consistent with hashCode.
        return activity.equals(other.activity) && time == other.time
                && Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = activity.hashCode();
        // Folds the 64-bit time into an int by xoring its two halves; for example, a time of
        // 2^32+5 gives 4.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }
}
