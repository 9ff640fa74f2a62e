/*
 * Reads and writes the quiz database through QuestionDatabaseHelper. It serves question lists for
 * practice, exams and review, per-license exam scores, and per-question wrong-answer counts. Every
 * query turns cursor rows into Question or ExamResult objects through readQuestion and
 * readExamResult, whose column positions follow the column arrays in QuestionDatabaseHelper, and
 * it closes the cursor whether or not reading throws. The license type in AppSettings.shared
 * decides whether queryQuestions reads the Questions table alone or through the exam-detail join.
 * updateExamResult is the write path after an exam: in one transaction it stores the score, each
 * chosen answer and the wrong counts that getWrongQuestions reads back, while resetProgress clears
 * all three.
 */
package com.solraria.drivingtest450.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.base.LazyHolder;
import com.solraria.drivingtest450.model.ExamResult;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.model.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExamRepository {
    /**
     * Shared entry point; LazyHolder is given ExamRepositoryConstructor.instance as the function
     * that turns a Context into a repository.
     */
    public static final Companion Companion = new Companion(null);
    private final QuestionDatabaseHelper helper;

    public static final class Companion extends LazyHolder<ExamRepository, Context> {
        private Companion() {
            super(ExamRepositoryConstructor.instance);
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private ExamRepository(Context context) {
        // The application context is used so the helper does not keep the caller's context, such
        // as an activity, alive for as long as the repository exists.
        Context applicationContext = context.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.helper = new QuestionDatabaseHelper(applicationContext);
    }

    /**
     * Public route used by ExamRepositoryConstructor; the marker argument is ignored and
     * construction goes to the private constructor.
     */
    public ExamRepository(Context context, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Column positions follow examResultColumns: 0 license_type, 1 exam_number, 2 count_right, 3
     * count_wrong, 4 result_type (mapped to a ResultType), 5 total_time read as a long.
     */
    private final ExamResult readExamResult(Cursor cursor) {
        return new ExamResult(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), ResultType.Companion.fromValue(cursor.getInt(4)), cursor.getLong(5));
    }

    /**
     * Reads columns 0 to 9 in the order of questionColumns. With withAnswer it also reads column
     * 10, which only questionDetailColumns supplies, so pass true only for cursors built with
     * those columns. answer1, answer2 and answer_hint must be non-null or the null checks throw;
     * the other text columns may be null.
     */
    private final Question readQuestion(Cursor cursor, boolean withAnswer) {
        int questionNo = cursor.getInt(0);
        String content = cursor.getString(1);
        int questionType = cursor.getInt(2);
        String imageFile = cursor.getString(3);
        String answer1 = cursor.getString(4);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(answer1, "cursor.getString(4)");
        String answer2 = cursor.getString(5);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(answer2, "cursor.getString(5)");
        String answer3 = cursor.getString(6);
        String answer4 = cursor.getString(7);
        int rightAnswer = cursor.getInt(8);
        String answerHint = cursor.getString(9);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(answerHint, "cursor.getString(9)");
        Question question = new Question(questionNo, content, questionType, imageFile, answer1, answer2, answer3, answer4, rightAnswer, answerHint, 0, false, 3072, null);
        if (withAnswer) {
            question.setSelectedAnswer(cursor.getInt(10));
        }
        return question;
    }

    /**
     * When bit 2 of mask is set, query is replaced with an empty string before delegating;
     * getAllQuestions passes mask 2.
     */
    public static List queryQuestions$default(ExamRepository repository, int questionType, String query, int mask, Object marker) {
        if ((mask & 2) != 0) {
            query = "";
        }
        return repository.queryQuestions(questionType, query);
    }

    /**
     * Rewrites the score fields of one ExamResults row, matched by exam number and license type.
     * Those two key fields are not changed. Example: exam 3 and license 1 give the condition
     * "exam_number = 3 AND license_type = 1".
     */
    private final void updateExamResultRow(SQLiteDatabase db, ExamResult examResult) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("count_right", Integer.valueOf(examResult.getRightCount()));
        contentValues.put("count_wrong", Integer.valueOf(examResult.getWrongCount()));
        contentValues.put("result_type", Integer.valueOf(examResult.getResultType().getValue()));
        contentValues.put("total_time", Long.valueOf(examResult.getTotalTime()));
        Locale locale = Locale.getDefault();
        String format = String.format(locale, "%s = %d AND %s = %d", "exam_number", examResult.getExamNumber(), "license_type", examResult.getLicenseType());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        db.update("ExamResults", contentValues, format, null);
    }

    /**
     * Clears progress for every license. Scores and result types go to 0 in ExamResults, each
     * stored answer goes to 0 in ExamResultDetails, and all wrong counts are deleted. Exam rows
     * themselves remain, so getExamQuestions still returns each exam's questions afterwards.
     */
    public final void resetProgress() {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            try {
                writableDatabase.execSQL("UPDATE ExamResults SET count_right = 0,count_wrong = 0,result_type = 0");
                writableDatabase.execSQL("UPDATE ExamResultDetails SET answer_number = 0");
                writableDatabase.execSQL("DELETE FROM QuestionWrongCounts");
                // Marked successful only after all three statements have run. If one throws
                // SQLException the catch skips this line, so endTransaction rolls all three back
                // and nothing is cleared.
                writableDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
            }
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * questionType 0 means no filter, 99 means the ids from AppSettings.getQuestionIds(), and any
     * other value must match question_type exactly. For licenses A1 to A4 the work goes to
     * queryPracticeQuestions, which applies the same type rules to the exam-detail join.
     */
    public final List<Question> queryQuestions(int questionType, String query) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(query, "query");
        if (AppSettings.shared.getLicenseType() == LicenseType.A1 || AppSettings.shared.getLicenseType() == LicenseType.A2 || AppSettings.shared.getLicenseType() == LicenseType.A3 || AppSettings.shared.getLicenseType() == LicenseType.A4) {
            return queryPracticeQuestions(questionType);
        }
        ArrayList<Question> arrayList = new ArrayList<>();
        boolean isLicenseB1 = AppSettings.shared.getLicenseType() == LicenseType.B1;
        // Example: ids {4, 7} give "question_no IN (4, 7)" and type 3 gives "question_type = 3".
        // Type 0 leaves the selection null, so all rows are returned. A limit of -1 keeps
        // joinToString from truncating the id list.
        String selection = questionType == 99 ? "question_no IN " + kotlin.collections.ArraysKt.joinToString(AppSettings.shared.getQuestionIds(), ", ", "(", ")", -1, "...", null) : questionType != 0 ? "question_type = " + questionType : null;
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("Questions", QuestionDatabaseHelper.companion.getQuestionColumns(), selection, null, null, null, "question_no");
        try {
            cursor.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cursor, "c");
                // On an empty result, moveToFirst leaves the cursor past the end at once, so the
                // loop ends immediately and an empty list is returned.
                if (cursor.isAfterLast()) {
                    break;
                }
                Question readQuestion = readQuestion(cursor, false);
                cursor.moveToNext();
                // With license B1, questions of type 2 are left out. The cursor has already
                // advanced, so skipping a row does not stall the loop.
                if (!isLicenseB1 || readQuestion.getQuestionType() != 2) {
                    arrayList.add(readQuestion);
                }
            }
        } catch (Throwable throwable) {
            // closeFinally closes the cursor while keeping the original throwable; the normal path
            // closes it below with no cause.
            kotlin.io.CloseableKt.closeFinally(cursor, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(cursor, null);
        return arrayList;
    }

    /**
     * Type 0 with an empty query returns all rows of Questions ordered by number, minus type 2
     * under B1; licenses A1 to A4 go through the exam-detail join instead.
     */
    public final List<Question> getAllQuestions() {
        return queryQuestions$default(this, 0, null, 2, null);
    }

    /**
     * Returns one ExamResult per exam of the given license, in exam_number order; a license with
     * no rows gives an empty list.
     */
    public final ArrayList<ExamResult> getExamResults(int licenseType) {
        ArrayList<ExamResult> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        String selection = "license_type = " + licenseType;
        Cursor query = readableDatabase.query("ExamResults", QuestionDatabaseHelper.companion.getExamResultColumns(), selection, null, null, null, "exam_number");
        try {
            query.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(query, "c");
                if (query.isAfterLast()) {
                    break;
                }
                arrayList.add(readExamResult(query));
                query.moveToNext();
            }
        } catch (Throwable throwable) {
            kotlin.io.CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    public final long countQuestions() {
        // longForQuery returns the single value of the first row, here the number of rows in
        // Questions.
        return DatabaseUtils.longForQuery(this.helper.getReadableDatabase(), "SELECT COUNT(*) FROM Questions", null);
    }

    /**
     * Returns the questions of one exam for one license, joined with their ExamResultDetails rows
     * so each Question carries its stored answer_number. clearAnswers sets that answer back to 0
     * only in the returned objects; the database keeps the stored value.
     */
    public final ArrayList<Question> getExamQuestions(int licenseType, int examNumber, boolean clearAnswers) {
        ArrayList<Question> arrayList = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("ExamResultDetails INNER JOIN Questions ON ExamResultDetails.question_no = Questions.question_no");
        queryBuilder.appendWhere("ExamResultDetails.exam_number = " + examNumber);
        queryBuilder.appendWhere(" AND ExamResultDetails.license_type = " + licenseType);
        // The columns must be questionDetailColumns because readQuestion is called with true and
        // reads column 10.
        Cursor query = queryBuilder.query(this.helper.getReadableDatabase(), QuestionDatabaseHelper.companion.getQuestionDetailColumns(), null, null, null, null, "Questions.question_no");
        try {
            query.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(query, "c");
                if (query.isAfterLast()) {
                    break;
                }
                Question readQuestion = readQuestion(query, true);
                if (clearAnswers) {
                    readQuestion.setSelectedAnswer(0);
                }
                arrayList.add(readQuestion);
                query.moveToNext();
            }
        } catch (Throwable throwable) {
            kotlin.io.CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    /**
     * Returns the questions with count_wrong above 0 in QuestionWrongCounts for the license.
     * updateExamResult sets a count to 1 on a wrong answer and lowers it by 1 on a right one. So
     * one later right answer drops the question from this list.
     */
    public final ArrayList<Question> getWrongQuestions(int licenseType) {
        ArrayList<Question> arrayList = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("QuestionWrongCounts INNER JOIN Questions ON QuestionWrongCounts.question_no = Questions.question_no");
        queryBuilder.appendWhere("QuestionWrongCounts.count_wrong > 0");
        queryBuilder.appendWhere(" AND QuestionWrongCounts.license_type = " + licenseType);
        Cursor query = queryBuilder.query(this.helper.getReadableDatabase(), QuestionDatabaseHelper.companion.getQuestionColumns(), null, null, null, null, "Questions.question_no");
        try {
            query.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(query, "c");
                if (query.isAfterLast()) {
                    break;
                }
                arrayList.add(readQuestion(query, false));
                query.moveToNext();
            }
        } catch (Throwable throwable) {
            kotlin.io.CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    /**
     * Rows come back ordered by question_no, not in the order of questionNoArr. A number listed
     * twice still yields one Question, because each Questions row matches the IN list once.
     */
    public final ArrayList<Question> getQuestionsByNumbers(int[] questionNoArr) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(questionNoArr, "questionNoArr");
        ArrayList<Question> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        String selection = "question_no IN " + kotlin.collections.ArraysKt.joinToString(questionNoArr, ", ", "(", ")", -1, "...", null);
        Cursor query = readableDatabase.query("Questions", QuestionDatabaseHelper.companion.getQuestionColumns(), selection, null, null, null, "question_no");
        try {
            query.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(query, "c");
                if (query.isAfterLast()) {
                    break;
                }
                Question readQuestion = readQuestion(query, false);
                query.moveToNext();
                arrayList.add(readQuestion);
            }
        } catch (Throwable throwable) {
            kotlin.io.CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    /**
     * Overwrites every stored field of the row whose question_no matches, leaving the number
     * itself unchanged. It returns the count of rows changed, which is 0 when no such question
     * exists.
     */
    protected final int updateQuestion(SQLiteDatabase db, Question question) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(question, "question");
        ContentValues contentValues = new ContentValues();
        contentValues.put("question_type", Integer.valueOf(question.getQuestionType()));
        contentValues.put("content", question.getQuestionContent());
        contentValues.put("image_file", question.getImageName());
        contentValues.put("answer1", question.getOptionOne());
        contentValues.put("answer2", question.getOptionTwo());
        contentValues.put("answer3", question.getOptionThree());
        contentValues.put("answer4", question.getOptionFour());
        contentValues.put("right_answer", Integer.valueOf(question.getRightAnswer()));
        contentValues.put("answer_hint", question.getHintDescription());
        return db.update("Questions", contentValues, "question_no = " + question.getQuestionNo(), null);
    }

    /**
     * Uses the same type rules as queryQuestions but reads through ExamResultDetails. Only
     * questions that appear in some exam row are returned, each once because of DISTINCT. The
     * license_type filter takes getReviewLimit() of the current license type from AppSettings.
     */
    private final ArrayList<Question> queryPracticeQuestions(int questionType) {
        ArrayList<Question> arrayList = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("ExamResultDetails INNER JOIN Questions ON ExamResultDetails.question_no = Questions.question_no");
        queryBuilder.appendWhere("ExamResultDetails.license_type = " + AppSettings.shared.getLicenseType().getReviewLimit());
        if (questionType == 99) {
            queryBuilder.appendWhere(" AND Questions.question_no IN " + kotlin.collections.ArraysKt.joinToString(AppSettings.shared.getQuestionIds(), ", ", "(", ")", -1, "...", null));
        } else if (questionType > 0) {
            queryBuilder.appendWhere(" AND Questions.question_type = " + questionType);
        }
        Cursor query = queryBuilder.query(this.helper.getReadableDatabase(), QuestionDatabaseHelper.companion.getQuestionColumns(), null, null, null, null, "Questions.question_no");
        try {
            query.moveToFirst();
            while (true) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(query, "c");
                if (query.isAfterLast()) {
                    break;
                }
                Question readQuestion = readQuestion(query, false);
                query.moveToNext();
                arrayList.add(readQuestion);
            }
        } catch (Throwable throwable) {
            kotlin.io.CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        kotlin.io.CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    /**
     * Rewrites a fixed set of questions in the Questions table with the content loaded by
     * QuestionLoader. Each id is read from position id − 1 of the loaded list, so id 5 reads
     * element 4. The updates are not wrapped in a transaction: on SQLException the method logs and
     * returns, and rows already updated stay changed.
     */
    public final void migrateQuestions(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        ArrayList<Question> loadQuestions = QuestionLoader.INSTANCE.loadQuestions(context);
        int[] questionIds = {5, 10, 13, 14, 22, 27, 39, 46, 47, 48, 53, 54, 56, 59, 61, 64, 75, 76, 78, 79, 80, 86, 93, 98, 99, 102, 105, 109, 118, 119, 124, 152, 159, 165, 194, 214, 226, 227, 352, 353, 448, 450};
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        int index = 0;
        while (index < questionIds.length) {
            try {
                Question question = loadQuestions.get(questionIds[index] - 1);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(question, "questions[id - 1]");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(writableDatabase, "db");
                updateQuestion(writableDatabase, question);
                index++;
            } catch (SQLException e) {
                Log.d(QuestionDatabaseHelper.class.getName(), "migrationToVersion235 Exception: " + e);
                return;
            }
        }
    }

    /**
     * Saves an exam pass in one transaction. When resetAnswers is false, the ExamResults row and
     * each question's answer_number are written; the wrong counts are updated in both cases.
     * synchronized stops two calls on the same repository from interleaving their statements.
     */
    @SuppressLint({"DefaultLocale"})
    public final synchronized void updateExamResult(ExamResult examResult, List<Question> questions, boolean resetAnswers) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(examResult, "examResult");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(questions, "questions");
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        kotlin.jvm.internal.Intrinsics.checkNotNull(writableDatabase);
        // Compiled once and reused for every question. The count never drops below 0, because rows
        // already at 0 are not matched.
        SQLiteStatement decrementStatement = writableDatabase.compileStatement("UPDATE QuestionWrongCounts SET count_wrong=count_wrong-1 WHERE (license_type = ?) AND (question_no = ?)AND (count_wrong > 0)");
        // REPLACE on the (license_type, question_no) key sets the count to 1 whether or not a row
        // already existed, so repeated wrong answers do not add up.
        SQLiteStatement insertStatement = writableDatabase.compileStatement("INSERT OR REPLACE INTO QuestionWrongCounts (license_type, question_no, count_wrong) VALUES (?, ?, 1)");
        writableDatabase.beginTransaction();
        try {
            if (!resetAnswers) {
                updateExamResultRow(writableDatabase, examResult);
            }
            for (Question question : questions) {
                // A selected answer above 0 that differs from right_answer counts as wrong, and
                // one that matches counts as right; 0 means unanswered and changes no count.
                // Example: right answer 2 with selected 3 stores count 1, and a later pass
                // selecting 2 lowers it to 0.
                if (question.getRightAnswer() != question.getSelectedAnswer() && question.getSelectedAnswer() > 0) {
                    insertStatement.clearBindings();
                    // Values are bound as text; SQLite's integer affinity on these columns stores
                    // and compares them as numbers.
                    insertStatement.bindString(1, String.valueOf(examResult.getLicenseType()));
                    insertStatement.bindString(2, String.valueOf(question.getQuestionNo()));
                    insertStatement.execute();
                } else if (question.getSelectedAnswer() > 0) {
                    decrementStatement.clearBindings();
                    decrementStatement.bindString(1, String.valueOf(examResult.getLicenseType()));
                    decrementStatement.bindString(2, String.valueOf(question.getQuestionNo()));
                    decrementStatement.execute();
                }
                if (!resetAnswers) {
                    contentValues.clear();
                    contentValues.put("answer_number", Integer.valueOf(question.getSelectedAnswer()));
                    // Matched on the full (exam_number, question_no, license_type) primary key, so
                    // at most one detail row changes per question.
                    writableDatabase.update("ExamResultDetails", contentValues, "exam_number = ? AND question_no = ? AND license_type = ?", new String[]{Integer.toString(examResult.getExamNumber()), Integer.toString(question.getQuestionNo()), Integer.toString(examResult.getLicenseType())});
                }
            }
            // endTransaction commits only if this line was reached. An exception in the loop rolls
            // back the score, answers and counts together, and the finally block closes both
            // compiled statements either way.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            decrementStatement.close();
            insertStatement.close();
        }
        Log.d("TrafficLawDatabase", "DONE updateExamResult");
    }
}
