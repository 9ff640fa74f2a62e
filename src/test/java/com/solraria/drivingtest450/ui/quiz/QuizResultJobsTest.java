/*
 * Drives the exam list and the result screen under Robolectric, with the repository as the state
 * the screens share. Each test first writes exam rows through ExamRepository and opens a screen
 * with Robolectric.buildActivity. It then waits with TestHost.idleUntil for the GridView, which
 * fills asynchronously, and checks views and the Intents the shadows record. The finishedExam
 * helper answers questions, runs QuizActivity's clock and confirms its finish dialog, so the
 * result tests get the Intent QuizActivity really sends. setUp and tearDown both call
 * TestHost.reset, so no test sees another's rows.
 */
package com.solraria.drivingtest450.ui.quiz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.TestHost;
import com.solraria.drivingtest450.ViewIds;
import com.solraria.drivingtest450.database.ExamRepository;
import com.solraria.drivingtest450.model.ExamResult;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.model.ResultType;
import com.solraria.drivingtest450.ui.ExamListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The exam list and the exam result for licence A1: 20 questions, pass at 16. */
@RunWith(RobolectricTestRunner.class)
public class QuizResultJobsTest {
    /**
     * Every extra key is this prefix plus a suffix such as EXAM_RESULT or IS_RESTART; with a wrong
     * key, getBooleanExtra falls back to its default and getParcelableExtra gives null.
     */
    private static final String EXTRA = "com.solraria.trafficlaws.EXTRA_";
    private final Application app = RuntimeEnvironment.getApplication();
    private ExamRepository repository;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.createProviders();
        // Selects licence 0, the one every getExamResults(0) and getExamQuestions(0, ...) call
        // below reads.
        AppSettings.shared.saveLicense(app, 0, null);
        repository = ExamRepository.Companion.get(app);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void examListColoursPassAndFailOpensExamOrResultAndClearsAll() throws Exception {
        // Exam 1 reaches the pass mark with 16 right and exam 2 falls one short with 15, while
        // exam 3 stays untouched; these three give the pass, fail and plain backgrounds checked
        // below.
        repository.updateExamResult(new ExamResult(0, 1, 16, 4, ResultType.Finished, 60000), Collections.emptyList(), false);
        repository.updateExamResult(new ExamResult(0, 2, 15, 5, ResultType.Finished, 60000), Collections.emptyList(), false);
        ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, ExamListActivity.Companion.createIntent(app)).setup().get();
        GridView grid = list.findViewById(ViewIds.examResultGridView);
        int exams = repository.getExamResults(0).size();
        // Waiting for more than two child views ensures getChildAt(0) to getChildAt(2) below
        // return laid-out cells, not null.
        TestHost.idleUntil(() -> grid.getCount() == exams && grid.getChildCount() > 2);
        assertTrue(exams > 2);
        int[] backgrounds = {R.drawable.exam_cell_background_pass, R.drawable.exam_cell_background_fail, R.drawable.exam_cell_background};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) cell.findViewById(R.id.exam_number_id)).getText().toString());
            assertEquals(backgrounds[i], shadowOf(cell.getBackground()).getCreatedFromResId());
        }
        assertEquals("16", ((TextView) grid.getChildAt(0).findViewById(R.id.exam_result_count_right)).getText().toString());

        // A finished exam opens its result, while the unstarted cell at index 2 (exam 3) opens the
        // quiz; both carry the exam's ExamResult under EXAM_RESULT.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent result = shadowOf(list).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, ((ExamResult) result.getParcelableExtra(EXTRA + "EXAM_RESULT")).getExamNumber());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent exam = shadowOf(list).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(3, ((ExamResult) exam.getParcelableExtra(EXTRA + "EXAM_RESULT")).getExamNumber());

        // Clear all runs only after the dialog's positive button is pressed.
        shadowOf(list).clickMenuItem(R.id.menu_action_clear_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset is written asynchronously, so the test waits on the repository itself and then
        // idles 100 ms so the grid redraws before its cells are read.
        TestHost.idleUntil(() -> repository.getExamResults(0).get(0).getResultType() == ResultType.NotStart);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        for (ExamResult row : repository.getExamResults(0)) {
            assertEquals(Arrays.asList(0, 0, ResultType.NotStart), Arrays.asList(row.getRightCount(), row.getWrongCount(), row.getResultType()));
        }
        // A cleared cell loses its result background and hides its count layout.
        assertEquals(R.drawable.exam_cell_background, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.exam_result_layout).getVisibility());
    }

    @Test
    public void resultShowsPassCountsTimeMarkAndOffersRestartViewAndBanner() throws Exception {
        // Of 20 questions, 16 are right, 1 is wrong and 3 are unanswered; 16 is exactly the pass
        // mark, so the title is the pass text.
        Intent intent = finishedExam(16, 1);
        // The flag is set before the result screen opens, so its drop to false below shows that
        // the screen used it up.
        assertTrue(AppSettings.shared.isCanSenWrongAnswers());
        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
        GridView grid = result.findViewById(R.id.quiz_result_detail_grid);
        TestHost.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(20, grid.getCount());
        // the wrong answers went to analytics once: the flag is spent
        assertFalse(AppSettings.shared.isCanSenWrongAnswers());
        assertEquals(app.getString(R.string.exam_result_pass_text), ((TextView) result.findViewById(R.id.quiz_result_title)).getText().toString());
        // The four filter labels are joined into one string, so a single assert checks right,
        // wrong, unanswered and total.
        assertEquals("16 1 3 20", ((TextView) result.findViewById(R.id.quiz_result_right_button)).getText().toString() + " " + ((TextView) result.findViewById(R.id.quiz_result_wrong_button)).getText().toString()
                + " " + ((TextView) result.findViewById(R.id.quiz_result_unanswered_button)).getText().toString() + " " + ((TextView) result.findViewById(R.id.quiz_result_total_button)).getText().toString());
        assertEquals("16/20", ((TextView) result.findViewById(R.id.quiz_result_mark)).getText().toString());
        // finishedExam ran QuizActivity's clock for 65 s, which shows as 01:05.
        assertEquals("01:05", ((TextView) result.findViewById(R.id.quiz_result_total_time)).getText().toString());
        assertEquals(String.format(app.getString(R.string.title_activity_quiz_result), 1), result.getTitle().toString());

        result.findViewById(ViewIds.mioto_banner).performClick();
        Intent banner = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("https://promo-link.example/banner", banner.getDataString());

        // Restart starts only after confirmation, and the main looper must run before the Intent
        // is recorded.
        shadowOf(result).clickMenuItem(R.id.quiz_result_menu_restart);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent restart = shadowOf(result).getNextStartedActivity();
        // A restart is not a review, so IS_VIEW_RESULT must be false; the view-result menu starts
        // without a dialog and sets it true.
        assertTrue(restart.getBooleanExtra(EXTRA + "IS_RESTART", false));
        assertFalse(restart.getBooleanExtra(EXTRA + "IS_VIEW_RESULT", true));
        shadowOf(result).clickMenuItem(R.id.quiz_result_menu_view_result);
        Intent view = shadowOf(result).getNextStartedActivity();
        assertTrue(view.getBooleanExtra(EXTRA + "IS_VIEW_RESULT", false));
        // the restarted exam starts with no answers
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, restart).setup().get();
        TestHost.idleUntil(() -> ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // 0/20 shows that the restart dropped the 17 answers stored for exam 1.
        assertEquals("0/20", ((TextView) quiz.findViewById(R.id.countNumberAnswerText)).getText().toString());
    }

    @Test
    public void filtersCountRightWrongAndUnansweredAndACellReopensItsQuestion() throws Exception {
        // 2 right and 1 wrong leave 17 unanswered, far under the pass mark of 16, so the fail
        // title shows.
        ActivityController<QuizResultActivity> controller = Robolectric.buildActivity(QuizResultActivity.class, finishedExam(2, 1)).setup();
        QuizResultActivity result = controller.get();
        assertEquals(app.getString(R.string.exam_result_fail_text), ((TextView) result.findViewById(R.id.quiz_result_title)).getText().toString());
        GridView grid = result.findViewById(R.id.quiz_result_detail_grid);
        TestHost.idleUntil(() -> grid.getCount() == 20);
        // Unanswered comes twice: after total has shown all 20, it is picked again so the
        // recreated screen has a filter other than total to keep.
        int[] buttons = {R.id.quiz_result_right_button, R.id.quiz_result_wrong_button, R.id.quiz_result_unanswered_button, R.id.quiz_result_total_button, R.id.quiz_result_unanswered_button};
        int[] counts = {2, 1, 17, 20, 17};
        for (int i = 0; i < buttons.length; i++) {
            // Only an ACTION_DOWN is sent, with no up event or click, so the test relies on the
            // filter buttons switching on touch down.
            result.findViewById(buttons[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Copied to an effectively final local so the lambda can capture it.
            int expected = counts[i];
            TestHost.idleUntil(() -> grid.getCount() == expected);
        }
        // a recreated screen keeps the unanswered filter
        GridView recreated = controller.recreate().get().findViewById(R.id.quiz_result_detail_grid);
        TestHost.idleUntil(() -> recreated.getCount() == 17);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Questions 1 to 3 were answered, so the first unanswered cell is the fourth question.
        assertEquals("Câu 4", ((TextView) recreated.getChildAt(0)).getText().toString());
        recreated.performItemClick(recreated.getChildAt(0), 0, 0);
        Intent reopen = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra(EXTRA + "IS_VIEW_RESULT", false));
        // Grid position 0 under the filter maps back to the question's own index: the fourth
        // question counted from zero is 3.
        assertEquals(3, reopen.getIntExtra(EXTRA + "SELECTED_PAGE_INDEX", -1));
    }

    /**
     * Exam 1 with the first {@code right} answers right and the next {@code wrong} wrong, stored as
     * the list leaves it, taken in QuizActivity for 65 seconds and finished there; returns what it starts.
     */
    private Intent finishedExam(int right, int wrong) throws Exception {
        // The 20 questions of licence 0, exam 1; the list is changed in place and stored with its
        // answers.
        List<Question> questions = repository.getExamQuestions(0, 1, false);
        for (int i = 0; i < right + wrong; i++) {
            int answer = questions.get(i).getRightAnswer();
            // A wrong answer is any option other than the right one: a right answer of 1 gives 2,
            // and anything else gives 1, so a right answer of 3 gives 1.
            questions.get(i).setSelectedAnswer(i < right ? answer : answer == 1 ? 2 : 1);
        }
        // Stored as Paused with zero counts, so the counts the result screen shows must come from
        // QuizActivity's finish and not from this row.
        repository.updateExamResult(new ExamResult(0, 1, 0, 0, ResultType.Paused, 0), questions, false);
        // Starts from the row as read back from the repository, so the stored answers are the ones
        // QuizActivity gets.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class,
                QuizActivity.Companion.createIntent(app, repository.getExamResults(0).get(0), false, false, false, 0, null)).setup().get();
        TestHost.idleUntil(() -> ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter() != null);
        // Advances the main looper 65 times by one second, so the screen's clock reaches 65 s and
        // the result shows 01:05.
        for (int s = 0; s < 65; s++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(quiz).clickMenuItem(R.id.menu_action_quiz_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing queues the next activity asynchronously; peek waits without consuming it, and
        // the get below hands the Intent to the caller.
        TestHost.idleUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        return shadowOf(quiz).getNextStartedActivity();
    }
}
