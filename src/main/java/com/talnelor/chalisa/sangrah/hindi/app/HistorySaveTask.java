/*
 * Writes the model's records to its history file as XML, in the element format HistoryLoadTask
 * reads, replacing the file's previous contents. The records are copied under the model's lock
 * first, so the file is written without holding that lock.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's historical records to its history file.
 */
final class HistorySaveTask implements Runnable {

    private final ActivityHistoryModel model;

    HistorySaveTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoricalRecord> records;
        synchronized (model.lock) {
            // The copy keeps the list from changing mid-write, while other threads stay free to
            // change the model's list.
            records = new ArrayList<HistoricalRecord>(model.historyRecords);
        }
        FileOutputStream out = null;
        try {
            out = model.context.openFileOutput(model.historyFile, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, HistoryLoadTask.TAG_RECORDS);
            for (HistoricalRecord record : records) {
                serializer.startTag(null, HistoryLoadTask.TAG_RECORD);
                // flattenToString is the inverse of the unflattenFromString call the loader uses,
                // and time and weight are written as decimal text for Long.parseLong and
                // Float.parseFloat.
                serializer.attribute(null, HistoryLoadTask.ATTR_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, HistoryLoadTask.ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, HistoryLoadTask.ATTR_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, HistoryLoadTask.TAG_RECORD);
            }
            serializer.endTag(null, HistoryLoadTask.TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Error writing history file " + model.historyFile, e);
        } finally {
            // out stays null when openFileOutput throws, so there is then nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
