/*
 * Rewrites seventeen chosen questions from the bundled question asset when the database is
 * upgraded from a version below 277. Companion.migrate gates the run with the literal 277, and
 * runWith forwards to updateSelectedQuestions. That method loads all questions through
 * QuestionLoader and writes each chosen one with updateQuestion as a single UPDATE on the
 * Questions table.
 */
package com.solraria.drivingtest450.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.model.Question;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionUpdate277 {
    public static final Companion companion = new Companion(null);
    private final int[] questionNumbers = new int[]{25, 26, 29, 35, 64, 74, 79, 134, 135, 136, 137, 138, 139, 157, 178, 250, 448};     // Note these are questionNo, not Questionid

    public static final void runWith(QuestionUpdate277 migration, Context context, SQLiteDatabase db) {
        migration.updateSelectedQuestions(context, db);
    }

    private final void updateSelectedQuestions(Context context, SQLiteDatabase db) {

        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(context);
        int[] numbers = questionNumbers;
        int count = numbers.length;

        for(int i = 0; i < count; ++i) {
            int questionNo = numbers[i];
            // Subtracting one turns the question number into a list position, so 448 reads index
            // 447. The asset must therefore yield at least 448 questions with none dropped before
            // it, or get throws IndexOutOfBoundsException.
            Question question = questions.get(questionNo - 1);
            this.updateQuestion(db, question);
        }
    }

    /**
     * Updates type, content, the four answers, the right answer and the hint, but leaves
     * image_file as stored. The row is matched by the loaded question's own number, and the
     * returned count is unused.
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
            // An upgrade from 276 runs the update; 277 and later skip it.
            if (oldVersion >= 277) {
                return;
            }
            QuestionUpdate277.runWith(new QuestionUpdate277(), context, db);

        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
