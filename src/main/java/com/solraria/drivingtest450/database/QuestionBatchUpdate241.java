/*
 * Rewrites the stored type, text, image, answers and hint of a fixed set of questions from the
 * bundled question asset. Companion.migrate decides whether to run, and runWith forwards to
 * updateSelectedQuestions. That method loads all questions through QuestionLoader and passes each
 * chosen one to updateQuestion, which issues a single UPDATE on the Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionBatchUpdate241 {
    private static final int VERSION = 241;
    // question numbers, not list indexes
    private static final int[] QUESTION_NUMBERS = new int[]{7, 23, 27, 31, 35, 36, 45, 73, 81, 117, 200, 214, 281, 295, 306, 319, 323, 332, 335, 363, 378, 382, 397, 428, 441};
    public static final QuestionBatchUpdate241.Companion companion = new QuestionBatchUpdate241.Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    private final void updateSelectedQuestions(Context context, SQLiteDatabase db) {

        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        for (int questionNo : QUESTION_NUMBERS) {
            // A question number maps to list position number minus one, so question 7 is read from
            // index 6. This holds only while QuestionLoader kept every row before it; a number
            // past the list size throws IndexOutOfBoundsException.
            Question question = questions.get(questionNo - 1);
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
        // The row is matched by the loaded question's own number, not by the array entry. The
        // updated row count is returned but ignored by the caller.
        return db.update("Questions", values, "question_no = " + question.getQuestionNo(), null);
    }

    public static final void runWith(QuestionBatchUpdate241 migration, Context context, SQLiteDatabase db) {
        migration.updateSelectedQuestions(context, db);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // Runs for any oldVersion up to and including 241, so an upgrade from 241 itself still
            // applies the updates. Only versions above 241 skip them.
            if (oldVersion > QuestionBatchUpdate241.getVersion()) {
                return;
            }
            QuestionBatchUpdate241.runWith(new QuestionBatchUpdate241(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
