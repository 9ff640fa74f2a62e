/*
 * Checks the helper's upgrade path by writing a database file the way an older version left it,
 * then letting the repository open it. upgradeFrom builds the file, opens it and confirms the new
 * schema version. It then returns the questions whose text was replaced by the bundled one. Each
 * test reads which upgrade steps ran from that set and from the exam rows present. The questions
 * loaded from the assets are the reference every rewritten text is compared with.
 */
package com.solraria.drivingtest450.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.TestHost;
import com.solraria.drivingtest450.model.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** An older install's database file opened by this version's helper (onUpgrade). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Indexed by question number minus one: question 7's bundled text is at index 6.
     */
    private final List<Question> assets = QuestionLoader.INSTANCE.loadQuestions(context);
    private ExamRepository repo;

    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * Lays down the file an older version left (its tables, stale text in every question, a user's
     * wrong count, no exam rows), opens it through the app's repository and returns the numbers of
     * the questions whose text is now the bundled one.
     */
    private Set<Integer> upgradeFrom(int version) {
        // Same file name the app's helper opens, so the repository finds this file instead of
        // creating a new one.
        File file = context.getDatabasePath("trafficLawDatabase.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table Questions (question_no integer primary key, question_type integer not null, content text not null, image_file text null, answer1 text not null, answer2 text not null, answer3 text null, answer4 text null, right_answer integer null, answer_hint text null );");
        QuestionDatabaseHelper helper = new QuestionDatabaseHelper(context);
        helper.createExamTables(db);
        // Every question's text is 'old', so any text that differs afterwards was rewritten by an
        // upgrade step.
        for (int no = 1; no <= 450; no++) {
            db.execSQL("insert into Questions values (" + no + ", 1, 'old', null, 'a', 'b', null, null, 1, '')");
        }
        if (version >= 200) { // an older file is taken to have no wrong counts: the rebuild creates them
            helper.createQuestionWrongTable(db);
            db.execSQL("insert into QuestionWrongCounts values (3, 2, 1)");
        }
        // The stored user version is what makes the helper treat the file as that older release
        // and run onUpgrade.
        db.setVersion(version);
        db.close();

        // The upgrade runs when the repository first opens the file, within this get and the first
        // query.
        repo = ExamRepository.Companion.get(context);
        List<Question> upgraded = repo.getAllQuestions();
        assertEquals(450, upgraded.size());
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Whatever version the file started at, it ends at 277.
        assertEquals(277, db.getVersion());
        db.close();
        // Keeps only the rewritten questions, checking each against the bundled text for its
        // number.
        return upgraded.stream().filter(q -> !q.getQuestionContent().equals("old"))
                .peek(q -> assertEquals(assets.get(q.getQuestionNo() - 1).getQuestionContent(), q.getQuestionContent()))
                .map(Question::getQuestionNo).collect(Collectors.toSet());
    }

    @Test
    public void from204AddsEveryLicencesExamsAndRefreshesEachBatch() {
        Set<Integer> fresh = upgradeFrom(204);
        for (LicenseType t : LicenseType.values()) {
            if (t != LicenseType.Unknown) {
                // At least four exams per licence, each holding that licence's full question
                // count.
                assertTrue(t + " exams", repo.getExamResults(t.getCode()).size() >= 4);
                assertEquals(t.getTotalQuestions(), repo.getExamQuestions(t.getCode(), 1, false).size());
            }
        }
        assertTrue(fresh.containsAll(List.of(147, 7, 12, 448))); // one each of 223, 241, 272, 277
        assertFalse(fresh.contains(2));
        // The wrong count written before the upgrade, for licence 3, still points at question 2
        // afterwards.
        assertEquals(2, repo.getWrongQuestions(3).get(0).getQuestionNo());
    }

    @Test
    public void from230AddsTheA2ExamsAndSkipsTheOlderSteps() {
        Set<Integer> fresh = upgradeFrom(230);
        // From 230 only A2's exams are added, six of them with twenty questions each; B2 keeps the
        // empty exam table the file started with.
        assertEquals(6, repo.getExamResults(LicenseType.A2.getCode()).size());
        assertEquals(20, repo.getExamQuestions(LicenseType.A2.getCode(), 6, false).size());
        assertTrue(repo.getExamResults(LicenseType.B2.getCode()).isEmpty());
        assertTrue(fresh.containsAll(List.of(7, 12, 448)));
        // Question 147's step comes before 230, so it keeps its stale text.
        assertFalse(fresh.contains(147));
    }

    @Test
    public void from272RunsOnly277() {
        Set<Integer> fresh = upgradeFrom(272);
        assertTrue(fresh.containsAll(List.of(25, 448)));
        assertFalse(fresh.contains(12));
        assertFalse(fresh.contains(7));
        // No exam step runs above 272.
        assertTrue(repo.getExamResults(LicenseType.A2.getCode()).isEmpty());
    }

    /** Below 200 the helper rebuilds the questions and exams. */
    @Test
    public void from199RebuildsQuestionsAndExams() {
        // The rebuild rewrites all 450 texts, not only the ones the steps touch.
        assertEquals(450, upgradeFrom(199).size());
        assertEquals(4, repo.getExamResults(LicenseType.B2.getCode()).size());
    }
}
