/*
 * Opens and versions the SQLite file behind ExamRepository. On first creation it builds the
 * Questions, QuestionWrongCounts, ExamResults and ExamResultDetails tables in one transaction. It
 * then fills Questions from QuestionLoader and the two exam tables from ExamLoader.
 * StatementFactory holds the insert statements, their bind helpers and the column arrays whose
 * order ExamRepository's row readers depend on. onUpgrade rebuilds everything for very old
 * databases, then runs a fixed chain of migration steps.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.solraria.drivingtest450.model.ImportExam;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.model.ResultType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class QuestionDatabaseHelper extends SQLiteOpenHelper {
    public static final StatementFactory companion = new StatementFactory(null);
    /**
     * The column order is the contract with ExamRepository.readQuestion, which reads these by
     * position 0 to 9.
     */
    private static final String[] questionColumns = {"Questions.question_no", "Questions.content", "Questions.question_type", "Questions.image_file", "Questions.answer1", "Questions.answer2", "Questions.answer3", "Questions.answer4", "Questions.right_answer", "Questions.answer_hint"};
    /**
     * Same as questionColumns plus ExamResultDetails.answer_number at position 10, which
     * readQuestion reads when withAnswer is true. Use it only on queries that join
     * ExamResultDetails.
     */
    private static final String[] questionDetailColumns = {"Questions.question_no", "Questions.content", "Questions.question_type", "Questions.image_file", "Questions.answer1", "Questions.answer2", "Questions.answer3", "Questions.answer4", "Questions.right_answer", "Questions.answer_hint", "ExamResultDetails.answer_number"};
    /**
     * The order matches ExamRepository.readExamResult, which reads positions 0 to 5.
     */
    private static final String[] examResultColumns = {"license_type", "exam_number", "count_right", "count_wrong", "result_type", "total_time"};
    /**
     * Kept for the loaders, which read the bundled questions and exams during create and upgrade.
     */
    private final Context appContext;

    public static final class StatementFactory {
        private StatementFactory() {
        }

        public StatementFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static route to the private bindQuestion, used by loadQuestions for each question row.
         */
        public static final long bindAndInsertQuestion(StatementFactory statementFactory, SQLiteStatement statement, Question question) {
            return statementFactory.bindQuestion(statement, question);
        }

        /**
         * Bind positions 1 to 10 follow the column list of the INSERT compiled in loadQuestions.
         * clearBindings drops the previous question's values before the statement is reused.
         * executeInsert returns the new rowid, which equals question_no since that column is the
         * integer primary key, or -1 when no row was inserted.
         */
        private final long bindQuestion(SQLiteStatement statement, Question question) {
            statement.clearBindings();
            statement.bindLong(1, question.getQuestionNo());
            statement.bindLong(2, question.getQuestionType());
            statement.bindString(3, question.getQuestionContent());
            statement.bindString(4, question.getImageName());
            statement.bindString(5, question.getOptionOne());
            statement.bindString(6, question.getOptionTwo());
            statement.bindString(7, question.getOptionThree());
            statement.bindString(8, question.getOptionFour());
            statement.bindLong(9, question.getRightAnswer());
            statement.bindString(10, question.getHintDescription());
            return statement.executeInsert();
        }

        /**
         * Expects the statement from compileDetailInsert and binds license, exam and question in
         * that order. Because of INSERT OR IGNORE, an existing key keeps its row and stored
         * answer, and -1 is returned.
         */
        public final long insertExamResultDetail(SQLiteStatement stmt, int licenseType, int examNumber, int questionNo) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stmt, "stmt");
            stmt.clearBindings();
            stmt.bindLong(1, licenseType);
            stmt.bindLong(2, examNumber);
            stmt.bindLong(3, questionNo);
            return stmt.executeInsert();
        }

        /**
         * Expects the statement from compileResultInsert. A duplicate (license_type, exam_number)
         * is ignored the same way, so existing scores are kept.
         */
        public final long insertExamResult(SQLiteStatement stmt, int licenseType, int examNumber) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stmt, "stmt");
            stmt.clearBindings();
            stmt.bindLong(1, licenseType);
            stmt.bindLong(2, examNumber);
            return stmt.executeInsert();
        }

        public final String[] getExamResultColumns() {
            return QuestionDatabaseHelper.getExamResultColumns();
        }

        public final SQLiteStatement compileDetailInsert(SQLiteDatabase db) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
            return db.compileStatement("INSERT OR IGNORE INTO ExamResultDetails (license_type, exam_number, question_no, answer_number) VALUES (?, ?, ?, 0)");
        }

        public final SQLiteStatement compileResultInsert(SQLiteDatabase db) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
            // New result rows start with zero counts and zero time, and with the NotStart result
            // type, whose value is written into the SQL text.
            return db.compileStatement("INSERT OR IGNORE INTO ExamResults (license_type, exam_number, count_right, count_wrong, total_time, result_type) VALUES (?, ?, 0, 0, 0, " + ResultType.NotStart.getValue() + ')');
        }

        public final String[] getQuestionColumns() {
            return QuestionDatabaseHelper.getQuestionColumns();
        }

        public final String[] getQuestionDetailColumns() {
            return QuestionDatabaseHelper.getQuestionDetailColumns();
        }
    }

    public static final String[] getExamResultColumns() {
        return examResultColumns;
    }

    public static final String[] getQuestionColumns() {
        return questionColumns;
    }

    public static final String[] getQuestionDetailColumns() {
        return questionDetailColumns;
    }

    /**
     * The file name and version 277 go to SQLiteOpenHelper: a missing file triggers onCreate, and
     * a stored version below 277 triggers onUpgrade.
     */
    public QuestionDatabaseHelper(Context mHelperContext) {
        super(mHelperContext, "trafficLawDatabase.db", null, 277);
        this.appContext = mHelperContext;
    }

    /**
     * Creates Questions here, then QuestionWrongCounts and the two exam tables through the shared
     * helpers that upgrade code can also call.
     */
    private final void createTables(SQLiteDatabase db) {
        db.execSQL("create table Questions (question_no integer primary key, question_type integer not null, content text not null, image_file text null, answer1 text not null, answer2 text not null, answer3 text null, answer4 text null, right_answer integer null, answer_hint text null );");
        createQuestionWrongTable(db);
        createExamTables(db);
    }

    /**
     * Inserts every question from QuestionLoader with one reused statement. The statement is
     * closed whether loading ends normally or throws. Any exception propagates, so onCreate's
     * transaction is not marked successful.
     */
    private final void loadQuestions(SQLiteDatabase db) {
        Log.d("TrafficLawOpenHelper", "Loading questions...");
        ArrayList<Question> questions = QuestionLoader.INSTANCE.loadQuestions(this.appContext);
        SQLiteStatement statement = db.compileStatement("INSERT INTO Questions (question_no, question_type, content, image_file, answer1, answer2, answer3, answer4, right_answer, answer_hint) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            Iterator<Question> it = questions.iterator();
            while (it.hasNext()) {
                Question question = it.next();
                kotlin.jvm.internal.Intrinsics.checkNotNull(statement);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(question, "question");
                StatementFactory.bindAndInsertQuestion(companion, statement, question);
            }
            if (statement != null) {
                statement.close();
            }
            Log.d("TrafficLawOpenHelper", "DONE loading questions.");
        } catch (Throwable throwable) {
            if (statement != null) {
                statement.close();
            }
            throw throwable;
        }
    }

    /**
     * Composite primary keys allow one result row per license and exam and one detail row per
     * license, exam and question. The INSERT OR IGNORE statements rely on these keys.
     */
    public final void createExamTables(SQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("create table ExamResults (license_type integer not null, exam_number integer not null, count_right integer null, count_wrong integer null, total_time long null, result_type integer not null, PRIMARY KEY (license_type, exam_number));");
        db.execSQL("create table ExamResultDetails (license_type integer not null, exam_number integer not null, question_no integer not null, answer_number integer null, PRIMARY KEY (license_type, exam_number, question_no));");
    }

    /**
     * One wrong-count row per license and question; the INSERT OR REPLACE in
     * ExamRepository.updateExamResult relies on this key.
     */
    public final void createQuestionWrongTable(SQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("create table QuestionWrongCounts (license_type integer not null, question_no integer not null, count_wrong integer null, PRIMARY KEY (license_type, question_no));");
    }

    /**
     * Drops the details table before the results table; IF EXISTS lets it run when either table is
     * absent.
     */
    public final void dropExamTables(SQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("DROP TABLE IF EXISTS ExamResultDetails");
        db.execSQL("DROP TABLE IF EXISTS ExamResults");
    }

    /**
     * Fills ExamResults and ExamResultDetails from ExamLoader: one detail row for each record, and
     * a result row whenever the exam number differs from the previous record's. Example: records
     * (exam 1, q5), (exam 1, q9), (exam 2, q3) insert result rows for exams 1 and 2 and three
     * detail rows. An exam number that comes back later adds nothing, since INSERT OR IGNORE skips
     * the existing result row.
     */
    public final void loadExams(SQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        Log.d("TrafficLawOpenHelper", "Loading exams...");
        List<ImportExam> exams = ExamLoader.INSTANCE.load(this.appContext);
        SQLiteStatement resultInsert = companion.compileResultInsert(db);
        SQLiteStatement detailInsert = companion.compileDetailInsert(db);
        int previousExamNumber = 0;
        try {
            for (ImportExam importExam : exams) {
                // A new exam starts: insert its result row once
                if (previousExamNumber == 0 || importExam.getExamNumber() != previousExamNumber) {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(resultInsert);
                    companion.insertExamResult(resultInsert, importExam.getLicenseType(), importExam.getExamNumber());
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(detailInsert);
                companion.insertExamResultDetail(detailInsert, importExam.getLicenseType(), importExam.getExamNumber(), importExam.getQuestionNumber());
                previousExamNumber = importExam.getExamNumber();
            }
            if (resultInsert != null) {
                resultInsert.close();
            }
            if (detailInsert != null) {
                detailInsert.close();
            }
            Log.d("TrafficLawOpenHelper", "DONE loading exams.");
        } catch (Throwable throwable) {
            // Both statements are closed on the exception path too, and the throwable is rethrown
            // so the caller's transaction fails.
            if (resultInsert != null) {
                resultInsert.close();
            }
            if (detailInsert != null) {
                detailInsert.close();
            }
            throw throwable;
        }
    }

    /**
     * Runs in its own transaction nested inside the one SQLiteOpenHelper already opens. If
     * creating the tables or loading either data set throws, endTransaction rolls everything back.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        try {
            db.beginTransaction();
            createTables(db);
            loadQuestions(db);
            loadExams(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Databases below version 200 have Questions and the exam tables dropped and are rebuilt
     * through onCreate. After that, each listed step is called in order on every upgrade, some
     * given oldVersion and some newVersion. Keep both the order and the version argument of each
     * call.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        if (oldVersion < 200) {
            db.execSQL("DROP TABLE IF EXISTS Questions");
            dropExamTables(db);
            onCreate(db);
        }
        ExamRowsMigration205.companion.migrate(this.appContext, db, oldVersion);
        QuestionUpdate207.companion.migrate(this.appContext, db, newVersion);
        QuestionUpdate208.companion.migrate(this.appContext, db, newVersion);
        QuestionUpdate223.companion.migrate(this.appContext, db, oldVersion);
        ExamA2RowsMigration233.companion.migrate(this.appContext, db, oldVersion);
        QuestionUpdate237.companion.migrate(this.appContext, db, newVersion);
        QuestionUpdate238.companion.migrate(this.appContext, db, newVersion);
        QuestionBatchUpdate241.companion.migrate(this.appContext, db, oldVersion);
        QuestionUpdate272.companion.migrate(this.appContext, db, oldVersion);
        QuestionUpdate277.companion.migrate(this.appContext, db, oldVersion);
    }
}
