/*
 * Overwrites every question row in the database with the contents of the bundled question asset.
 * Companion.migrate gates the run, and runWith forwards to updateAllQuestions. That method loads
 * the list through QuestionLoader and calls updateQuestion for each entry, issuing one UPDATE per
 * question.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate207 {
    private static final int VERSION = 207;
    public static final Companion companion = new Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    private final void updateAllQuestions(Context context, SQLiteDatabase db) {
        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        for (Question question : questions) {
            this.updateQuestion(db, question);
        }
    }

    /**
     * Sets type, content, image file, the four answers, the right answer and the hint on the
     * Questions row whose question_no equals the loaded question's number. A number with no
     * matching row changes nothing and returns 0.
     */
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
        return db.update("Questions", values, "question_no = " + question.getQuestionNo(), null);
    }

    public static final void runWith(QuestionUpdate207 migration, Context context, SQLiteDatabase db) {
        migration.updateAllQuestions(context, db);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // Runs only when oldVersion is exactly 207; upgrades from 206 or 208 leave the
            // questions as they are.
            if (oldVersion != QuestionUpdate207.getVersion()) {
                return;
            }
            QuestionUpdate207.runWith(new QuestionUpdate207(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
