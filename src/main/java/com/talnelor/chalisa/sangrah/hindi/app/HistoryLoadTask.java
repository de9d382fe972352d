/*
 * Reads the saved history XML on whatever thread runs it, turns each record element into a
 * HistoricalRecord and merges the list into the model's records under the model's lock. The file's
 * records go first and the in-memory ones after, with exact duplicates kept once. When the merge
 * changes the list, the model is marked dirty, and trimming and sorting are posted to the model's
 * handler so they run on that handler's thread.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file and merges its records into the model, then sorts the
 * activities on the model's handler.
 */
final class HistoryLoadTask implements Runnable {

    /**
     * These element and attribute names are shared with HistorySaveTask, which writes the same
     * format; the outer records tag is written but not checked when reading.
     */
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";

    private final ActivityHistoryModel model;

    HistoryLoadTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFile);
        } catch (FileNotFoundException e) {
            // No history file yet means there is nothing to merge, so the model is left untouched.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<HistoricalRecord> readRecords = new ArrayList<HistoricalRecord>();
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Record elements are picked up wherever they appear; every other parser event is
                // skipped.
                if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                    readRecords.add(new HistoricalRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTR_ACTIVITY)),
                            Long.parseLong(parser.getAttributeValue(null, ATTR_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, ATTR_WEIGHT))));
                }
            }
            synchronized (model.lock) {
                // The file holds the older records; those added since come after them.
                Set<HistoricalRecord> merged = new LinkedHashSet<HistoricalRecord>(readRecords);
                merged.addAll(model.historyRecords);
                // For example, file A,B and model B,C merge to A,B,C, three against two, so the
                // model is replaced; file B with model B,C gives B,C, and the method returns
                // without marking anything dirty.
                if (merged.size() == model.historyRecords.size()) {
                    return;
                }
                model.historyRecords.clear();
                model.historyRecords.addAll(merged);
                model.historyDirty = true;
                model.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (model.lock) {
                            model.trimHistory();
                        }
                        model.sortAndNotify();
                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e(ActivityHistoryModel.TAG, "Error reading history file " + model.historyFile, e);
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Error reading history file " + model.historyFile, e);
        } finally {
            try {
                // This also runs after the early return above, so the stream is closed on every
                // path that opened it.
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
