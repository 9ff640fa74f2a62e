/*
 * Exercises the repository against the database built from the bundled assets. It covers the exam
 * rows per licence, saving and resetting a quiz, and the filters behind the question list and
 * practice screens. Each test gets a repository built after TestHost.reset, so no answers, wrong
 * counts or licence choice carry over. Question sets are compared as sorted number sets through
 * numbers(). Each list's size is checked beside its set to catch duplicates.
 */
package com.solraria.drivingtest450.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.TestHost;
import com.solraria.drivingtest450.model.ExamResult;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.model.ResultType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExamRepositoryTest {
    /**
     * The question numbers AppSettings lists as the top set; queryQuestions must return exactly
     * these for type 99.
     */
    private final Set<Integer> top = Arrays.stream(AppSettings.shared.getQuestionIds()).boxed().collect(Collectors.toSet());
    private Context context;
    private ExamRepository repo;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        context = RuntimeEnvironment.getApplication();
        repo = ExamRepository.Companion.get(context);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * A TreeSet both sorts and collapses duplicates, so comparing its size with the list's size
     * reveals a repeated question.
     */
    private static Set<Integer> numbers(List<Question> questions) {
        return questions.stream().map(Question::getQuestionNo).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void theAssetsGive450QuestionsAndEachLicencesExams() {
        assertEquals(450, repo.countQuestions());
        for (LicenseType t : LicenseType.values()) {
            List<ExamResult> exams = repo.getExamResults(t.getCode());
            // Unknown is the only licence without exams.
            assertEquals(t + " exams", t == LicenseType.Unknown, exams.isEmpty());
            for (int i = 0; i < exams.size(); i++) {
                // A fresh exam row is numbered from 1, has no right or wrong answers, is NotStart
                // and has no time.
                assertEquals(new ExamResult(t.getCode(), i + 1, 0, 0, ResultType.NotStart, 0L), exams.get(i));
                List<Question> questions = repo.getExamQuestions(t.getCode(), i + 1, false);
                assertEquals(t + " exam " + (i + 1), t.getTotalQuestions(), numbers(questions).size());
                assertEquals(t.getTotalQuestions(), questions.size());
                assertTrue(questions.stream().allMatch(q -> q.getSelectedAnswer() == 0));
            }
        }
        assertEquals(6, repo.getExamResults(LicenseType.A2.getCode()).size());
    }

    @Test
    public void aSavedQuizKeepsAnswersResultAndWrongCountsUntilReset() {
        int a2 = LicenseType.A2.getCode();
        // Exam 2 sits at index 1 of the licence's result list.
        List<Question> questions = repo.getExamQuestions(a2, 2, false);
        Question right = questions.get(0);
        Question wrong = questions.get(1);
        // Picks an option other than the right one: option 2 when the right answer is 1, otherwise
        // option 1.
        int wrongAnswer = wrong.getRightAnswer() == 1 ? 2 : 1;
        right.setSelectedAnswer(right.getRightAnswer());
        wrong.setSelectedAnswer(wrongAnswer);
        ExamResult result = ExamResult.CREATOR.fromQuestions(questions, a2, 2, 90_000L, ResultType.Finished);
        // With resetAnswers false, the answers are stored with the exam and question wrong gets a
        // wrong count.
        repo.updateExamResult(result, questions, false);

        assertEquals(result, repo.getExamResults(a2).get(1));
        assertEquals(questions, repo.getExamQuestions(a2, 2, false));
        // Asking with true returns the same questions with every answer cleared, while the stored
        // answers stay as they were.
        assertTrue(repo.getExamQuestions(a2, 2, true).stream().allMatch(q -> q.getSelectedAnswer() == 0));
        assertEquals(Set.of(wrong.getQuestionNo()), numbers(repo.getWrongQuestions(a2)));
        // Wrong counts are kept per licence code, so B2 sees none of A2's.
        assertTrue(repo.getWrongQuestions(LicenseType.B2.getCode()).isEmpty());

        // Random exams (resetAnswers): wrong again keeps the count at 1, one right answer clears it.
        ExamResult random = new ExamResult(a2, 0, 0, 1, ResultType.Finished, 1L);
        // Exam number 0 with true stands for a random exam; only the wrong counts of the passed
        // questions change.
        repo.updateExamResult(random, List.of(wrong), true);
        wrong.setSelectedAnswer(wrong.getRightAnswer());
        repo.updateExamResult(random, List.of(wrong), true);
        assertTrue(repo.getWrongQuestions(a2).isEmpty());

        // Answering wrong again after the count was cleared puts the question back on the wrong
        // list.
        wrong.setSelectedAnswer(wrongAnswer);
        repo.updateExamResult(random, List.of(wrong), true);
        assertFalse(repo.getWrongQuestions(a2).isEmpty());
        repo.resetProgress();
        // Resetting clears the counts, the status and the answers, but keeps the exam's stored
        // time of 90 000 ms.
        assertEquals(new ExamResult(a2, 2, 0, 0, ResultType.NotStart, 90_000L), repo.getExamResults(a2).get(1));
        assertTrue(repo.getExamQuestions(a2, 2, false).stream().allMatch(q -> q.getSelectedAnswer() == 0));
        assertTrue(repo.getWrongQuestions(a2).isEmpty());
    }

    @Test
    public void typeFiltersTopQuestionsAndB1LeavingOutType2() {
        // A null view-result value changes only the licence.
        AppSettings.shared.saveLicense(context, LicenseType.B2.getCode(), null);
        // Type 0 means every type, and an empty search text matches every question.
        List<Question> all = repo.queryQuestions(0, "");
        assertEquals(450, all.size());
        assertEquals(top, numbers(repo.queryQuestions(99, "")));
        // Types 1 to 6 each return exactly the questions of that type, and none of them is empty.
        for (int type = 1; type <= 6; type++) {
            int t = type;
            Set<Integer> ofType = numbers(all.stream().filter(q -> q.getQuestionType() == t).collect(Collectors.toList()));
            assertFalse(ofType.isEmpty());
            assertEquals(ofType, numbers(repo.queryQuestions(t, "")));
        }

        // For B1 every query leaves out type 2, so asking for type 2 gives an empty list.
        AppSettings.shared.saveLicense(context, LicenseType.B1.getCode(), null);
        List<Question> b1 = repo.queryQuestions(0, "");
        assertEquals(all.stream().filter(q -> q.getQuestionType() != 2).count(), b1.size());
        assertTrue(b1.stream().noneMatch(q -> q.getQuestionType() == 2));
        assertTrue(repo.queryQuestions(2, "").isEmpty());
    }

    @Test
    public void aLicencesPracticeFromTheQuestionsOfTheExamsOfTheirReviewLimit() {
        for (LicenseType t : new LicenseType[]{LicenseType.A1, LicenseType.A2, LicenseType.A3, LicenseType.A4}) {
            AppSettings.shared.saveLicense(context, t.getCode(), null);
            // ExamRepository.queryPracticeQuestions reads the exams whose license_type is the reviewLimit.
            int source = t.getReviewLimit();
            Set<Integer> pool = new TreeSet<>();
            for (ExamResult exam : repo.getExamResults(source)) {
                pool.addAll(numbers(repo.getExamQuestions(source, exam.getExamNumber(), false)));
            }
            List<Question> practice = repo.queryQuestions(0, "");
            assertEquals(t.toString(), pool, numbers(practice));
            assertEquals(pool.size(), practice.size());

            // The top-set filter then returns the intersection of that pool with the top numbers.
            pool.retainAll(top);
            assertEquals(pool, numbers(repo.queryQuestions(99, "")));
            Set<Integer> type1 = numbers(practice.stream().filter(q -> q.getQuestionType() == 1).collect(Collectors.toList()));
            assertFalse(type1.isEmpty());
            assertEquals(type1, numbers(repo.queryQuestions(1, "")));
        }
    }
}
