package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Represents a model for an activity chooser which orders the activities
 * based on the past history of activities chosen. The historical data is read
 * and saved asynchronously.
 */
class ActivityHistoryModel extends DataSetObservable {

    /**
     * One model is kept per history file name, so every caller with the same name shares the same
     * records.
     */
    static final String TAG = ActivityHistoryModel.class.getSimpleName();

    /** Singleton lock. */
    private static final Object sLock = new Object();

    /** Instances by history file name. */
    private static final Map<String, ActivityHistoryModel> sRepositories = new HashMap<String, ActivityHistoryModel>();

    /** Shared executor. */
    private static final Executor sExecutor = Executors
            .newSingleThreadExecutor();

    /** Context. */
    final Context context;

    /** History file name. */
    final String historyFile;

    /** Instance lock. */
    final Object lock = new Object();

    /** Activities resolved for the intent. */
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();

    /** List of historical records. */
    final List<HistoricalRecord> historyRecords = new ArrayList<HistoricalRecord>();

    /** Listener that receives the activities and the history records. */
    private PlaylistListener historyListener = new DefaultHistoryListener();

    /** Policy consulted when an activity is chosen. */
    private HistoryPolicy policy;

    /** Intent being matched. */
    private Intent intent;

    /** Maximum number of history records kept. */
    private int historySize = 50;

    /** Whether the history still needs to be read. */
    private boolean needsReadHistory = true;

    /** Whether reading of the history was started. */
    private boolean historyRead = false;

    /** Dirty data flag. */
    boolean historyDirty = true;

    /** Handler created on the constructing thread. */
    final Handler handler = new Handler();

    /**
     * Gets the shared instance for the given history file and schedules the
     * history to be read if needed.
     * 
     * @param context Context for the preference.
     * @param historyFileName Filename for saving history.
     * @return Singleton instance.
     */
    public static ActivityHistoryModel get(Context context, String historyFileName) {

        // Lookup and creation run under the class lock so two callers cannot create two models for
        // one file.
        synchronized (sLock) {
            ActivityHistoryModel dataModel = sRepositories.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ActivityHistoryModel(context, historyFileName);
                sRepositories.put(historyFileName, dataModel);
            }

            synchronized (dataModel.lock) {
                // The read is scheduled at most once until a save sets needsReadHistory again;
                // historyRead marks that it was started.
                if (dataModel.needsReadHistory && dataModel.historyDirty) {
                    dataModel.needsReadHistory = false;
                    dataModel.historyRead = true;
                    // An empty file name turns off loading; the model still works in memory.
                    if (!TextUtils.isEmpty(dataModel.historyFile)) {
                        sExecutor.execute(new HistoryLoadTask(dataModel));
                    }
                }
            }

            return dataModel;
        }
    }

    /**
     * Creates a new backend instance.
     * 
     * @param context Context to use.
     * @param historyFileName Filename to save.
     */
    private ActivityHistoryModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();

        // ".xml" is added unless the name already ends with it; for example, "share" becomes
        // "share.xml". Empty names are kept as they are.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            historyFile = historyFileName + ".xml";
        } else {
            historyFile = historyFileName;
        }
    }

    /**
     * Sets the intent of interest to which we want to resolve activities.
     * 
     * @param intent Intent of interest.
     */
    public void setIntent(Intent intent) {

        synchronized (lock) {
            // Setting the same intent instance again does nothing, which avoids querying the
            // package manager a second time.
            if (this.intent == intent) {
                return;
            }

            this.intent = intent;
            activities.clear();

            if (this.intent != null) {
                List<ResolveInfo> resolveInfos = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                final int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    activities.add(new WeightedResolveInfo(this,
                            resolveInfo));
                }
                // Activities are sorted only when there are some; with a null intent the list
                // stays empty and observers are told directly.
                sortAndNotify();
            } else {
                notifyChanged();
            }
        }
    }

    /**
     * Gets the number of activities matching the set intent.
     * 
     * @return Activity count.
     */
    public int getActivityCount() {

        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Gets the index of a resolver.
     * 
     * @param resolveInfo Info to find.
     * @return Index, if present, or <code>-1</code> if not found.
     */
    public int getActivityIndex(ResolveInfo resolveInfo) {

        // This reads the list without the lock and compares by reference, so only the same
        // ResolveInfo object matches.
        final List<WeightedResolveInfo> activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo currentResolveInfo = activities.get(i);
            if (currentResolveInfo.resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets an activity on the given index.
     * 
     * @param index Activity index.
     * @return The activity.
     */
    public ResolveInfo getActivity(int index) {
        synchronized (lock) {
            return activities.get(index).resolveInfo;
        }
    }

    /**
     * Chooses an activity to handle the current intent.
     * 
     * @param index Activity to handle.
     * @return The intent, or <code>null</code> if the policy handled the choice.
     */
    public Intent chooseActivity(int index) {
        // The index must be valid; an out-of-range index throws.
        WeightedResolveInfo chosenInfo = activities.get(index);

        ComponentName chosenName = new ComponentName(
                chosenInfo.resolveInfo.activityInfo.packageName,
                chosenInfo.resolveInfo.activityInfo.name);

        // The chosen component is set on a copy, so the stored intent is left as it is.
        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);

        if (policy != null) {
            final boolean handled = policy.handleChoice();
            // When the policy handles the choice, nothing is recorded and null is returned.
            if (handled) {
                return null;
            }
        }

        // Each choice adds a record with weight 1.
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName,
                System.currentTimeMillis(), 1.0F);
        addHistoricalRecord(historicalRecord);

        return choiceIntent;
    }

    /**
     * Sets the policy that is consulted when an activity is chosen.
     * 
     * @param newListener Policy to consult.
     */
    public void setPolicy(HistoryPolicy newListener) {
        policy = newListener;
    }

    /**
     * Gets the top activity in the chooser.
     * 
     * @return Resolver info.
     */
    public ResolveInfo getDefaultActivity() {

        synchronized (lock) {
            if (!activities.isEmpty()) {
                return activities.get(0).resolveInfo;
            }
        }

        return null;
    }

    /**
     * Sets the default activity.
     * 
     * @param index Default choice.
     */
    public void setDefaultActivity(int index) {
        WeightedResolveInfo newDefaultActivity = activities.get(index);
        WeightedResolveInfo oldDefaultActivity = activities.get(0);

        final float weight;
        if (oldDefaultActivity != null) {
            // The new default gets enough weight to pass the current top by 5; for example, with a
            // top of 8 and a new default of 3 the record weighs 10.
            weight = (oldDefaultActivity.weight - newDefaultActivity.weight)
                    + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName defaultName = new ComponentName(
                newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);

        HistoricalRecord historicalRecord = new HistoricalRecord(defaultName,
                System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }

    /**
     * Adds a record and asynchronously persists it.
     * 
     * @param historicalRecord Record to add.
     * @return True if the record was added.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {

        synchronized (lock) {
            // Adding a record trims the list to historySize and schedules a save, which sets
            // needsReadHistory again.
            final boolean added = historyRecords.add(historicalRecord);
            if (added) {
                historyDirty = true;
                trimHistory();
                synchronized (lock) {
                    // The history must have been read first; saving before that throws.
                    if (!historyRead) {
                        throw new IllegalStateException(
                                "No preceding call to #readHistoricalData");
                    }
                    if (historyDirty) {
                        historyDirty = false;
                        needsReadHistory = true;
                        if (!TextUtils.isEmpty(historyFile)) {
                            sExecutor.execute(new HistorySaveTask(this));
                        }
                    }
                }
                sortAndNotify();
            }
            return added;
        }
    }

    /**
     * Sorts and notifies.
     */
    final void sortAndNotify() {

        synchronized (lock) {
            // With no listener or no activities, observers are not notified.
            if (historyListener != null && !activities.isEmpty()) {
                PlaylistListener listener = historyListener;
                listener.updateLists(activities,
                        Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Trims history.
     */
    final void trimHistory() {
        List<HistoricalRecord> historicalRecords = historyRecords;
        final int recordCount = historicalRecords.size();
        // The oldest records sit at the front; for example, 53 records with a limit of 50 drop the
        // first 3.
        final int pruneCount = recordCount - historySize;
        if (pruneCount <= 0) {
            return;
        }
        historyDirty = true;
        for (int i = 0; i < pruneCount; i++) {
            historicalRecords.remove(0);
        }
    }
}
