/*
 * Rewrites a single question from the bundled question asset whenever the old database version is
 * 237 or lower. Companion.migrate gates the run, and runWith forwards to updateSingleQuestion.
 * That method loads all questions with QuestionLoader, takes one by list position, and hands it to
 * updateQuestion for one UPDATE on the Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate237 {
    private static final int VERSION = 237;
    public static final Companion companion = new Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    private final void updateSingleQuestion(Context context, SQLiteDatabase db) {
        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        // Position 159 holds the 160th loaded question, which is question 160 when every earlier
        // row parsed. The UPDATE uses the number stored in that Question, not this index.
        Question question = questions.get(159);

        this.updateQuestion(db, question);

    }

    /**
     * Writes all nine columns, including image_file, and returns the affected row count, which is
     * 0 when no row has that question_no.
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

    public static final void runWith(QuestionUpdate237 migration, Context context, SQLiteDatabase db) {
        migration.updateSingleQuestion(context, db);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // Because the test is greater-than, an upgrade from 237 itself still runs; only 238
            // and above skip.
            if (oldVersion > QuestionUpdate237.getVersion()) {
                return;
            }
            QuestionUpdate237.runWith(new QuestionUpdate237(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
