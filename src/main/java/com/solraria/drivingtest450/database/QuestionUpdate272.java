/*
 * Rewrites eleven chosen questions from the bundled question asset when the database is upgraded
 * from a version below 272. Companion.migrate gates the run with the literal 272, and runWith
 * forwards to updateSelectedQuestions. That method loads all questions through QuestionLoader and
 * writes each chosen one with updateQuestion as a single UPDATE on the Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate272 {
    public static final Companion companion = new Companion(null);
    private final int[] questionNumbers = new int[]{12, 54, 61, 69, 79, 84, 103, 190, 196, 214, 289};     // Note these are questionNo, not Questionid

    public static final void runWith(QuestionUpdate272 migration, Context context, SQLiteDatabase db) {
        migration.updateSelectedQuestions(context, db);
    }

    private final void updateSelectedQuestions(Context context, SQLiteDatabase db) {

        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);

        for (int questionNo : questionNumbers) {
            // Question number 12 is read from list index 11. The mapping holds only while no
            // earlier CSV row was dropped, and a number past the list size throws
            // IndexOutOfBoundsException.
            Question question = questions.get(questionNo - 1);
            this.updateQuestion(db, question);
        }
    }

    /**
     * Updates type, content, the four answers, the right answer and the hint, but leaves
     * image_file as stored. The row is matched by the loaded question's own number, and the
     * updated row count is ignored by the loop.
     */
    private final int updateQuestion(SQLiteDatabase db, Question question) {
        ContentValues values = new ContentValues();
        values.put("question_type", question.getQuestionType());
        values.put("content", question.getQuestionContent());
        values.put("answer1", question.getOptionOne());
        values.put("answer2", question.getOptionTwo());
        values.put("answer3", question.getOptionThree());
        values.put("answer4", question.getOptionFour());
        values.put("right_answer", question.getRightAnswer());
        values.put("answer_hint", question.getHintDescription());
        return db.update("Questions", values, "question_no = " + question.getQuestionNo(), null);
    }

    public static final class Companion {
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            // An upgrade from 271 runs the update; 272 and later skip it.
            if (oldVersion >= 272) {
                return;
            }
            QuestionUpdate272.runWith(new QuestionUpdate272(), context, db);

        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
