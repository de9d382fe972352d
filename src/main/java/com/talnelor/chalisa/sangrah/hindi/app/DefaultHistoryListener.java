/*
 * Gives each WeightedResolveInfo a weight equal to the sum of the weights of the history records
 * naming its component, then sorts the list in place.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import java.util.Collections;
import java.util.List;

/**
 * Sorts the activities by the summed weight of their historical records, heaviest first.
 */
final class DefaultHistoryListener implements PlaylistListener {

    @Override
    public void updateLists(List activities, List historyRecords) {
        for (Object item : activities) {
            WeightedResolveInfo activity = (WeightedResolveInfo) item;
            ActivityInfo info = activity.resolveInfo.activityInfo;
            ComponentName name = new ComponentName(info.packageName, info.name);
            // Reset first, so repeated calls do not add up. Records of 1.0 and 0.5 for one
            // component give it 1.5.
            activity.weight = 0.0F;
            for (Object record : historyRecords) {
                if (name.equals(((HistoricalRecord) record).activity)) {
                    activity.weight += ((HistoricalRecord) record).weight;
                }
            }
        }
        // Uses WeightedResolveInfo's own ordering.
        Collections.sort(activities);
    }
}
