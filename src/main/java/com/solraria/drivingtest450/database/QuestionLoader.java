/*
 * Parses the bundled data/questions.csv, splitting fields on '|', into Question objects in file
 * order; the migration classes pick entries from this list by position. Each record goes to
 * Question.CREATOR.fromCsvRow together with its zero-based record index, and null results are left
 * out.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.content.res.AssetManager;

import com.solraria.drivingtest450.model.Question;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class QuestionLoader {
    public static final QuestionLoader INSTANCE = new QuestionLoader();

    private QuestionLoader() {
    }

    public final ArrayList<Question> loadQuestions(Context context) {
        Intrinsics.checkNotNullParameter(context, "paramContext");

        ArrayList<Question> questionsList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();


        try {
            CSVReader reader = new CSVReader(new InputStreamReader(assetManager.open("data/questions.csv")), '|');

            // Counts every record read, including those fromCsvRow rejects with null. Indexes
            // therefore stay tied to file position, while list positions shift after any dropped
            // row.
            int index = 0;
            while(true) {
                String[] nextRecord = reader.readNext();
                // a missing or empty record ends the file
                if (nextRecord == null || nextRecord.length == 0) {
                    reader.close();
                    return questionsList;
                }

                Question question = Question.CREATOR.fromCsvRow(index, nextRecord);
                if (question != null) {
                    questionsList.add(question);
                }

                ++index;
            }
        } catch (IOException e) {
            // Reading stops at the first IOException, which is only printed, and the questions
            // gathered so far are returned.
            e.printStackTrace();
        }
        return questionsList;
    }
}
