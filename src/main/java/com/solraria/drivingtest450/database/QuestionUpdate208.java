/*
 * Refreshes one question row from the bundled question asset during an upgrade from database
 * version 208. Companion.migrate checks the version, and runWith forwards to updateSingleQuestion.
 * That method loads all questions via QuestionLoader, picks one by list position, and writes it
 * with updateQuestion as one UPDATE on the Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate208 {
    private static final int VERSION = 208;
    public static final Companion companion = new Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    private final void updateSingleQuestion(Context context, SQLiteDatabase db) {
        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        // Index 199 is the 200th loaded question, which is question 200 only if no earlier CSV row
        // was dropped. The UPDATE then targets whatever number that Question carries.
        Question question = questions.get(199);
        this.updateQuestion(db, question);
    }

    /**
     * Writes nine columns, image_file included, and returns the affected row count, which is 0
     * when no row has that question_no.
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

    public static final void runWith(QuestionUpdate208 migration, Context context, SQLiteDatabase db) {
        migration.updateSingleQuestion(context, db);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // Applies only when oldVersion equals 208; any other starting version skips the
            // update.
            if (oldVersion != QuestionUpdate208.getVersion()) {
                return;
            }
            QuestionUpdate208.runWith(new QuestionUpdate208(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
