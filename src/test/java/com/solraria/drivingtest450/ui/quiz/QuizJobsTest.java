/*
 * Drives QuizActivity end to end under licence code 0, which is A1 with 20 questions and 15
 * minutes. It covers a random exam from the home screen's intent, a fixed exam opened from
 * ExamListActivity, view-result mode, the feedback dialog, the clock and recreation. The quiz
 * helper starts the screen and waits for the pager adapter, since questions load off the main
 * thread. It then answers pages by clicking the real check boxes. Finishing saves in the
 * background, so tests wait with TestHost.idleUntil for the result intent before reading exam rows
 * and wrong counts.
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
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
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
import com.solraria.drivingtest450.views.QuestionView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Random and fixed exams and question feedback in QuizActivity, the timer, and the right count. Licence A1: 20 questions, 15 minutes. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
    /**
     * Prefix of the extra keys QuizActivity puts on the intent to the result screen.
     */
    private static final String EXTRA = "com.solraria.trafficlaws.EXTRA_";
    /**
     * Check box ids by option index: BOXES[k] is option k+1, whose bit in an answer mask is 1 <<
     * k.
     */
    private static final int[] BOXES = {R.id.answer1CheckBox, R.id.answer2CheckBox, R.id.answer3CheckBox, R.id.answer4CheckBox};
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent random;

    @Before
    public void setUp() throws Exception {
        // The providers must exist before any screen or repository touches Firebase.
        TestHost.reset();
        TestHost.createProviders();
        // Licence code 0 with no view-result value, which leaves the after-answer default of 1 set
        // by reset.
        AppSettings.shared.saveLicense(app, 0, null);
        // what the home screen's random tile starts
        random = QuizActivity.Companion.createIntent(app, ExamResult.CREATOR.createDefault(), false, false, true, 0, null);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void randomExamChecksAnswersMovesByNumberAndSavesWrongCountsOnFinish() throws Exception {
        // Pages 0 and 1 are answered right and page 2 wrong, each checked with the float button.
        QuizActivity quiz = quiz(random, true, true, true, false).get();
        QuizPagerAdapter pages = (QuizPagerAdapter) ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter();
        assertEquals(20, pages.getCount());
        // The full 15 minutes shows before the clock has ticked.
        assertEquals("15:00", ((TextView) quiz.findViewById(R.id.remainTimeText)).getText().toString());
        // Three of the 20 questions are answered.
        assertEquals("3/20", ((TextView) quiz.findViewById(R.id.countNumberAnswerText)).getText().toString());
        // Checking the current page hides its check button.
        assertEquals(View.GONE, quiz.findViewById(R.id.quizCheckAnswerFloatButton).getVisibility());

        // the toolbar's home button opens the question-number drawer: the checked wrong answer is red there,
        // and tapping number 5 turns the pager to it
        shadowOf(quiz).clickMenuItem(android.R.id.home);
        // Lets the drawer open and lay out its number cells.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView numbers = quiz.findViewById(R.id.quiz_question_no_recycler_view);
        // Cells follow page order: cell 2 is the checked wrong answer and cell 1 a checked right
        // one.
        assertEquals(app.getColor(R.color.quiz_status_answered_wrong), ((ColorDrawable) numbers.getChildAt(2).getBackground()).getColor());
        assertEquals(app.getColor(R.color.quiz_status_answered_right), ((ColorDrawable) numbers.getChildAt(1).getBackground()).getColor());
        View cell = numbers.getChildAt(4);
        // Centre of the fifth cell in the list's own coordinates, so a down and an up there make a
        // tap.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        numbers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        numbers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        // Tapping number 5 turns the pager to index 4.
        assertEquals(4, ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getCurrentItem());

        shadowOf(quiz).clickMenuItem(R.id.menu_action_quiz_finish);
        // Finishing asks first, and the confirm dialog is recognised by its title.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_title_finish_quiz), ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs in the background, and the result screen starts only after that work
        // returns to the main thread.
        TestHost.idleUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra(EXTRA + "IS_RANDOM_EXAM", false));
        assertEquals(20, result.getParcelableArrayListExtra(EXTRA + "QUESTION_STORED_LIST").size());
        ExamResult exam = result.getParcelableExtra(EXTRA + "EXAM_RESULT");
        // Two right and one wrong, from the three answered pages; the 17 untouched pages count
        // neither way.
        assertEquals(Arrays.asList(2, 1, ResultType.Finished), Arrays.asList(exam.getRightCount(), exam.getWrongCount(), exam.getResultType()));
        ArrayList<Question> wrong = ExamRepository.Companion.get(app).getWrongQuestions(0);
        assertEquals(1, wrong.size());
        // The only question given a wrong count is page 2's.
        assertEquals(pages.getQuestion(2).getQuestionNo(), wrong.get(0).getQuestionNo());
        // The quiz closes itself once the result screen is started.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void fixedExamFromTheListShowsStoredAnswersAndSavesAnswersAndResultRow() throws Exception {
        ExamRepository repository = ExamRepository.Companion.get(app);
        // Exam 1 of licence 0 is saved as Paused, with its first question answered right, before
        // the list opens.
        List<Question> stored = repository.getExamQuestions(0, 1, false);
        stored.get(0).setSelectedAnswer(stored.get(0).getRightAnswer());
        repository.updateExamResult(new ExamResult(0, 1, 1, 0, ResultType.Paused, 0), stored, false);
        ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, ExamListActivity.Companion.createIntent(app)).setup().get();
        GridView grid = list.findViewById(ViewIds.examResultGridView);
        // The list loads its exams asynchronously, so the test waits for a cell before clicking.
        TestHost.idleUntil(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0); // exam 1

        // Page 0 keeps its stored answer, and page 1 is answered wrong and checked.
        QuizActivity quiz = quiz(shadowOf(list).getNextStartedActivity(), true, null, false).get();
        // A fixed exam shows its number in the title.
        assertEquals(app.getString(R.string.exam_number_prefix) + 1, quiz.getSupportActionBar().getTitle().toString());
        QuizPagerAdapter pages = (QuizPagerAdapter) ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter();
        assertEquals(stored.get(0).getQuestionNo(), pages.getQuestion(0).getQuestionNo());
        for (int k = 0; k < 4; k++) {
            // The stored answer is ticked back on page 0: a box is checked exactly when its option
            // is right.
            assertEquals(stored.get(0).isAnswerCorrect(k), ((CheckBox) pages.getFragment(0).requireView().findViewById(BOXES[k])).isChecked());
        }
        // The stored answer and the new one make 2 of 20.
        assertEquals("2/20", ((TextView) quiz.findViewById(R.id.countNumberAnswerText)).getText().toString());
        // Read from the model after the click, so it is the mask the screen recorded.
        int wrongAnswer = pages.getQuestion(1).getSelectedAnswer();

        shadowOf(quiz).clickMenuItem(R.id.menu_action_quiz_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        // Exam 1's row now holds one right answer (the stored one), one wrong (the new one) and
        // Finished.
        ExamResult row = repository.getExamResults(0).get(0);
        assertEquals(Arrays.asList(1, 1, 1, ResultType.Finished), Arrays.asList(row.getExamNumber(), row.getRightCount(), row.getWrongCount(), row.getResultType()));
        List<Question> saved = repository.getExamQuestions(0, 1, false);
        assertEquals(stored.get(0).getRightAnswer(), saved.get(0).getSelectedAnswer());
        assertEquals(wrongAnswer, saved.get(1).getSelectedAnswer());
        // Pages nobody answered are saved as 0.
        assertEquals(0, saved.get(2).getSelectedAnswer());
    }

    @Test
    public void feedbackMenuOffersTheChoicesAndOkCloses() throws Exception {
        // No answers are given; only the open screen is needed.
        QuizActivity quiz = quiz(random, false).get();
        shadowOf(quiz).clickMenuItem(R.id.menu_action_feedback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        String[] expected = app.getResources().getStringArray(R.array.feedback_about_questions);
        // The dialog lists the feedback choices from the resource array, in the same order.
        assertEquals(expected.length, choices.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], choices.getAdapter().getItem(i).toString());
        }
        // Single choice: clicking item 1 marks it as the checked one.
        choices.performItemClick(null, 1, 1);
        assertEquals(1, choices.getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // OK closes the dialog once the main looper runs.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rightCountShowsTheRightAnswers() throws Exception {
        // two right, one wrong, view-result-after-answer on (the default)
        assertTrue(AppSettings.shared.isViewResultQuizAnswerOn());
        // Pages 0 and 2 are answered right and page 1 wrong, all checked.
        MenuItem count = ((Toolbar) quiz(random, true, true, false, true).get().findViewById(R.id.quiz_toolbar)).getMenu().findItem(R.id.menu_action_right_count);
        assertTrue(count.isVisible());
        // The count's action view shows how many checked answers are right.
        assertEquals("2", ((TextView) count.getActionView()).getText().toString());
    }

    @Test
    public void timerReachingZeroFinishesTheQuizAndOpensTheResult() throws Exception {
        // Page 0 is answered right but never checked.
        QuizActivity quiz = quiz(random, false, true).get();
        // the clock shows one tick a second; step past the limit a second at a time
        for (long t = 0; t <= AppSettings.shared.getLicenseType().getTimeLimitMillis() + 2000; t += 1000) {
            // 903 one-second steps cover 0 to 902 000 ms, 2 s past the 900 000 ms limit.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Reaching zero finishes the quiz by itself and starts the result screen after saving.
        TestHost.idleUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        assertEquals("00:00", ((TextView) quiz.findViewById(R.id.remainTimeText)).getText().toString());
        ExamResult exam = shadowOf(quiz).getNextStartedActivity().getParcelableExtra(EXTRA + "EXAM_RESULT");
        // The total time stays at the 15-minute limit even though the clock ran 2 s longer.
        assertEquals(900000L, exam.getTotalTime());
        assertEquals(ResultType.Finished, exam.getResultType());
        // The unchecked right answer on page 0 still counts.
        assertEquals(1, exam.getRightCount());
    }

    @Test
    public void viewResultModeLocksAnswersHidesClockAndFinishesWithoutSaving() throws Exception {
        ArrayList<Question> answered = ExamRepository.Companion.get(app).getExamQuestions(0, 1, false);
        Question wrong = answered.get(2);
        wrong.setSelectedAnswer(wrong.getRightAnswer() == 1 ? 2 : 1);
        ExamResult exam = ExamResult.CREATOR.fromQuestions(answered, 0, 0, 5000, ResultType.Finished);
        // The flag is set before opening, and opening in view-result mode clears it, as asserted
        // below.
        AppSettings.shared.setCanSenWrongAnswers(app, true);
        // what a result cell puts: view-result mode at that question
        QuizActivity quiz = quiz(QuizActivity.Companion.createIntent(app, exam, true, false, true, 2, answered), false).get();
        ViewPager pager = quiz.findViewById(R.id.questionQuizPager);
        // The screen opens at the page the intent names.
        assertEquals(2, pager.getCurrentItem());
        // In view-result mode there is no clock and no right count, and the boxes cannot be
        // changed.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.remainTimeText).getVisibility());
        View page = ((QuizPagerAdapter) pager.getAdapter()).getFragment(2).requireView();
        assertFalse(page.findViewById(R.id.answer1CheckBox).isEnabled());
        assertFalse(((Toolbar) quiz.findViewById(R.id.quiz_toolbar)).getMenu().findItem(R.id.menu_action_right_count).isVisible());
        assertFalse(AppSettings.shared.isCanSenWrongAnswers());

        shadowOf(quiz).clickMenuItem(R.id.menu_action_quiz_finish);
        // Here finishing starts the result screen at once, with no confirm dialog or background
        // wait, and passes back the same exam.
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(exam, result.getParcelableExtra(EXTRA + "EXAM_RESULT"));
        // Nothing is saved: licence 0 still has no wrong questions.
        assertTrue(ExamRepository.Companion.get(app).getWrongQuestions(0).isEmpty());
    }

    @Test
    public void withViewResultOffAnswersStayHiddenAndTheLastAnswerOffersFinishing() throws Exception {
        // View-result value 0 means answers are shown only after finishing.
        AppSettings.shared.saveLicense(app, 0, 0);
        Boolean[] all = new Boolean[20];
        Arrays.fill(all, true);
        // All 20 pages are answered right and none is checked.
        QuizActivity quiz = quiz(random, false, all).get();
        assertEquals("20/20", ((TextView) quiz.findViewById(R.id.countNumberAnswerText)).getText().toString());
        QuizPagerAdapter pages = (QuizPagerAdapter) ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter();
        // Without checking, an answered question does not show its answer.
        assertFalse(pages.getQuestion(0).isNeedDisplayAnswer());
        assertFalse(((Toolbar) quiz.findViewById(R.id.quiz_toolbar)).getMenu().findItem(R.id.menu_action_right_count).isVisible());
        // Answering the last page opens the finish confirm dialog by itself.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.alert_title_finish_quiz), ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void withViewResultOffCheckingShowsTheAnswerOfTheQuestionInFront() throws Exception {
        AppSettings.shared.saveLicense(app, 0, 0);
        // Page 0 is left alone, and page 1 is answered wrong and checked.
        QuizActivity quiz = quiz(random, true, null, true).get();
        QuizPagerAdapter pages = (QuizPagerAdapter) ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter();
        // Checking marks the question in front for display even with view-result off.
        assertTrue(pages.getQuestion(1).isNeedDisplayAnswer());
    }

    @Test
    public void eachOptionIsReportedAndShownByItsOwnFlag() {
        // An activity that was built but not set up is enough as the view's context.
        QuestionView view = new QuestionView(Robolectric.buildActivity(ExamListActivity.class).get());
        List<Integer> reported = new ArrayList<>();
        // Records every answer mask the view reports.
        view.setOnAnswerValueChangedListener(reported::add);
        view.setQuestionContent(new Question(1, "q", 1, null, "a", "b", "c", "d", 1, "", 0, false));
        view.findViewById(BOXES[3]).performClick();
        // Option four on its own reports mask 8.
        assertEquals(Integer.valueOf(8), reported.get(reported.size() - 1));
        // the next question has no option four: only the ticked option one is reported
        view.setQuestionContent(new Question(2, "q", 1, null, "a", "b", "c", null, 1, "", 0, false));
        view.findViewById(BOXES[0]).performClick();
        // Mask 1, not 9: option four's tick from the previous question is not carried into a
        // question that has no option four.
        assertEquals(Integer.valueOf(1), reported.get(reported.size() - 1));
        // option three empty: a stored option four shows on option four's box
        view.setQuestionContent(new Question(3, "q", 1, null, "a", "b", "", "d", 8, "", 8, false));
        // Mask 8 checks option four's box even though option three before it is empty.
        assertTrue(((CheckBox) view.findViewById(BOXES[3])).isChecked());
    }

    @Test
    public void recreatingKeepsTheDrawnQuestionsAnswersAndClock() throws Exception {
        // Page 0 is answered wrong and checked, then five seconds pass on the clock.
        ActivityController<QuizActivity> controller = quiz(random, true, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Taken before recreation, so numbers and answers can be compared page by page afterwards.
        List<Question> before = new ArrayList<>(((QuizPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.questionQuizPager)).getAdapter()).getQuestions());
        // Recreation must keep the drawn questions and the running clock instead of starting over.
        QuizActivity quiz = controller.recreate().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Question> after = ((QuizPagerAdapter) ((ViewPager) quiz.findViewById(R.id.questionQuizPager)).getAdapter()).getQuestions();
        assertEquals(20, after.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(before.get(i).getQuestionNo(), after.get(i).getQuestionNo());
            assertEquals(before.get(i).getSelectedAnswer(), after.get(i).getSelectedAnswer());
        }
        // 15:00 minus the five seconds that passed before recreation.
        assertEquals("14:55", ((TextView) quiz.findViewById(R.id.remainTimeText)).getText().toString());
        // The one answered page survives recreation.
        assertEquals("1/20", ((TextView) quiz.findViewById(R.id.countNumberAnswerText)).getText().toString());
    }

    /** Starts the quiz, waits for its pages, then answers page i right (true), wrong (false) or not (null) on its check boxes. */
    private ActivityController<QuizActivity> quiz(Intent intent, boolean check, Boolean... answers) throws Exception {
        // setup runs create, start and resume, so the screen begins loading its questions here.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        QuizActivity quiz = controller.get();
        ViewPager pager = quiz.findViewById(R.id.questionQuizPager);
        // The adapter is set only once the questions have loaded off the main thread.
        TestHost.idleUntil(() -> pager.getAdapter() != null);
        // Gives the pager time to create its page fragments.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        QuizPagerAdapter pages = (QuizPagerAdapter) pager.getAdapter();
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] == null) continue;
            // Turning without animation makes page i current, and its fragment's view exists
            // before the click.
            pager.setCurrentItem(i, false);
            Question question = pages.getQuestion(i);
            boolean clicked = false;
            for (int k = 0; k < 4; k++) {
                boolean right = question.isAnswerCorrect(k);
                // The ternary binds looser than &&: for true every right option is clicked, for
                // false only the first option that is wrong and present. With right mask 5
                // (options one and three), true clicks boxes 0 and 2 and false clicks box 1.
                if (answers[i] ? right : !right && question.hasOption(k) && !clicked) {
                    pages.getFragment(i).requireView().findViewById(BOXES[k]).performClick();
                    clicked = true;
                }
            }
            View checkButton = quiz.findViewById(R.id.quizCheckAnswerFloatButton);
            // Answering makes the check button visible on that page.
            assertEquals(View.VISIBLE, checkButton.getVisibility());
            if (check) checkButton.performClick();
            // Lets the work posted by the click run before the next page.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return controller;
    }
}
