/*
 * Fills the exam result tables from the A2 exam asset when the database is upgraded from a version
 * below 233. Companion.migrate checks the old version, then runWith calls insertRows. insertRows
 * loads the records with ExamA2Loader and writes them through two statements compiled by
 * QuestionDatabaseHelper: one result row per exam and one detail row per question record. Records
 * must arrive grouped by exam number, because only a change of number opens a new result row.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.solraria.drivingtest450.model.ImportExam;

public final class ExamA2RowsMigration233 {
    private static final int VERSION = 233;
    public static final Companion companion = new Companion(null);

    public static final int getVersion() {
        return VERSION;
    }

    /**
     * The loop keeps the previous exam number to decide when to open a result row. For exam
     * numbers 1, 1, 2 it writes result rows for exams 1 and 2, plus three detail rows. Both
     * compiled statements are closed in the finally block even if an insert throws.
     */
    private final void insertRows(Context context, SQLiteDatabase db) {
        List<ImportExam> exams = ExamA2Loader.INSTANCE.load(context);
        SQLiteStatement resultInsert = QuestionDatabaseHelper.companion.compileResultInsert(db);
        SQLiteStatement detailInsert = QuestionDatabaseHelper.companion.compileDetailInsert(db);
        try {
            Iterator<ImportExam> iterator = exams.iterator();
            int lastExamNo = 0;
            while (iterator.hasNext()) {
                ImportExam exam = iterator.next();
                // a new exam number starts a new result row
                if (lastExamNo == 0 || exam.getExamNumber() != lastExamNo) {
                    Intrinsics.checkNotNull(resultInsert);
                    QuestionDatabaseHelper.companion.insertExamResult(resultInsert, exam.getLicenseType(), exam.getExamNumber());
                }
                Intrinsics.checkNotNull(detailInsert);
                QuestionDatabaseHelper.companion.insertExamResultDetail(detailInsert, exam.getLicenseType(), exam.getExamNumber(), exam.getQuestionNumber());
                lastExamNo = exam.getExamNumber();
            }
        } finally {
            if (resultInsert != null) {
                resultInsert.close();
            }
            if (detailInsert != null) {
                detailInsert.close();
            }
        }
    }

    public static final void runWith(ExamA2RowsMigration233 migration, Context context, SQLiteDatabase db) {
        migration.insertRows(context, db);
    }

    public static final class Companion {
        /**
         * Runs only when oldVersion is below 233. An upgrade from 232 inserts the rows; 233 or
         * later returns at once.
         */
        public final void migrate(Context context, SQLiteDatabase db, int oldVersion) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(db, "db");
            if (oldVersion >= ExamA2RowsMigration233.getVersion()) {
                return;
            }
            ExamA2RowsMigration233.runWith(new ExamA2RowsMigration233(), context, db);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
