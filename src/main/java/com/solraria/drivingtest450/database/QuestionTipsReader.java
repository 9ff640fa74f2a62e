/*
 * Loads per-question tips from data/suggestions.csv into a static Hashtable keyed by question
 * number, shared by every caller for the life of the class. loadTips fills the map on first use
 * and returns it. getTips returns the same map without loading, so it is empty until loadTips has
 * run.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class QuestionTipsReader {
    public static final QuestionTipsReader INSTANCE = new QuestionTipsReader();
    private static Map<Integer, String> tips = new Hashtable<>();

    private QuestionTipsReader() {
    }

    public final Map<Integer, String> getTips() {
        return tips;
    }

    /**
     * Synchronized, so concurrent first calls read the file once. Loading depends only on the map
     * being empty, so a file with no usable rows is read again on every call.
     */
    public final synchronized Map<Integer, String> loadTips(Context context) {
        Intrinsics.checkNotNullParameter(context, "paramContext");
        if (tips.isEmpty()) {
            AssetManager assetManager = context.getAssets();

            try {

                Log.d("QuestionTipsReader", "Loading question tips from CSV...");
                CSVReader reader = new CSVReader(new InputStreamReader(assetManager.open("data/suggestions.csv")), '|');

                String[] nextRecord;
                while ((nextRecord = reader.readNext()) != null) {
                    // A record is kept only if it has at least two fields, both non-blank, and the
                    // first parses as an integer. For example, "12|Check mirrors" stores key 12,
                    // while "abc|text" is dropped. A repeated number keeps the later text.
                    if (nextRecord.length >= 2) {
                        if (!StringsKt.isBlank(nextRecord[0]) && !StringsKt.isBlank(nextRecord[1])) {
                            Integer question = StringsKt.toIntOrNull(nextRecord[0]);
                            if (question != null) {
                                tips.put(question, nextRecord[1]);
                            }
                        }
                    }
                }
                reader.close();

                Log.d("QuestionTipsReader", "DONE Loading question tips.");

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return tips;
    }
}
