/*
 * Reads the bundled asset data/exams_a2.csv, splitting fields on '|', and turns each record into
 * an ImportExam through ImportExam.parser, keeping file order. ExamA2RowsMigration233 consumes
 * this list and relies on that order.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.content.res.AssetManager;

import com.solraria.drivingtest450.model.ImportExam;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ExamA2Loader {
    public static final ExamA2Loader INSTANCE = new ExamA2Loader();

    private ExamA2Loader() {
    }

    public final List<ImportExam> load(Context context) {
        Intrinsics.checkNotNullParameter(context, "paramContext");

        List<ImportExam> exams = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            // The reader uses InputStreamReader's default charset. An IOException while opening or
            // reading is only printed, so the caller gets the records parsed before it, or an
            // empty list when the asset cannot be opened.
            CSVReader reader = new CSVReader(new InputStreamReader(assetManager.open("data/exams_a2.csv")), '|');

            String[] nextRecord;
            while((nextRecord = reader.readNext()) != null) {
                ImportExam exam = ImportExam.parser.parse(nextRecord);
                exams.add(exam);
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exams;
    }
}
