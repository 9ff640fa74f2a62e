/*
 * Rewrites seventeen chosen questions from the bundled question asset when the database is
 * upgraded from a version below 223. Companion.migrate gates the run, and runWith calls
 * updateSelectedQuestions. That method loads the list through QuestionLoader and passes each
 * chosen Question to updateQuestion, which issues a single UPDATE on the Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate223 {
    private static final int VERSION = 223;
    public static final Companion companion = new Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    private final void updateSelectedQuestions(Context context, SQLiteDatabase db) {

        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        // Entries are question numbers; each becomes a list position by subtracting one, so 441
        // reads index 440. That requires at least 441 loaded questions with none dropped before
        // it, or get throws IndexOutOfBoundsException.
        int[] questionNoArray = new int[]{14, 23, 26, 29, 30, 35, 36, 45, 47, 54, 56, 73, 75, 116, 147, 181, 441};

        for(int index = 0; index < questionNoArray.length; ++index) {
            Question question = questions.get(questionNoArray[index] - 1);
            this.updateQuestion(db, question);
        }

    }

    private final int updateQuestion(SQLiteDatabase db, Question question) {
        ContentValues values = new ContentValues();
        values.put("question_type", question.getQuestionType());
        values.put("content", question.getQuestionContent());
        values.put("image_file", question.getImageName());
        values.put("answer1", question.getOptionOne());
        values.put("answer2", question.getOptionTwo());
        values.put("answer3", question.getOptionThree());
        values.put("answer4", question.getOptionFour());
        values.put("right_answer", question.getRightAnswer());
        values.put("answer_hint", question.getHintDescription());
        // Matches on the loaded question's own number and returns the updated row count, which the
        // loop ignores.
        return db.update("Questions", values, "question_no = " + question.getQuestionNo(), null);
    }

    public static final void runWith(QuestionUpdate223 migration, Context context, SQLiteDatabase db) {
        migration.updateSelectedQuestions(context, db);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // An upgrade from 222 applies the updates; 223 or later returns at once.
            if (oldVersion >= QuestionUpdate223.getVersion()) {
                return;
            }
            QuestionUpdate223.runWith(new QuestionUpdate223(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
