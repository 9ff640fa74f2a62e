/*
 * Robolectric tests of QuestionListActivity in three modes: wrong answers built from saved
 * results, the top questions, and one question type chosen in QuestionTypeActivity. They also
 * cover B1 filtering and a recreate while paging. Data is seeded through ExamRepository and
 * AppSettings.shared before the screen is built. Most screens are opened with
 * ContentJobsTest.fromHome so the real tile intent is used. page() waits for the ViewPager
 * adapter, moves to a page and returns the resumed fragment's view.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static com.solraria.drivingtest450.ContentJobsTest.fromHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solraria.drivingtest450.database.ExamRepository;
import com.solraria.drivingtest450.model.ExamResult;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.model.ResultType;
import com.solraria.drivingtest450.ui.questions.QuestionListActivity;
import com.solraria.drivingtest450.ui.questions.QuestionTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.IntStream;

/** The question list (wrong, top, by type) and paging through it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /** Waits for the list, shows page index and returns its view (null when the list is empty). */
    private static View page(QuestionListActivity list, int index) throws InterruptedException {
        ViewPager pager = list.findViewById(R.id.question_list_view_paper);
        // The questions load asynchronously, so the test waits until the pager has an adapter
        // before paging.
        TestHost.idleUntil(() -> pager.getAdapter() != null);
        // Passing false jumps straight to the page without animation, so one idle of the main
        // looper is enough to attach and resume its fragment.
        pager.setCurrentItem(index, false);
        shadowOf(getMainLooper()).idle();
        // Only a resumed fragment's view is returned, so neighbouring pages kept alive but not
        // resumed are skipped. When no fragment exists, as with an empty list, the result is null.
        return list.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isResumed).map(Fragment::requireView).findFirst().orElse(null);
    }

    @Test
    public void wrongQuestionsShowTheLicencesWrongAnswersMarkedWithTips() throws Exception {
        AppSettings.shared.saveLicense(app, LicenseType.B2.getCode(), null);
        ExamRepository repository = ExamRepository.Companion.get(app);
        // as a random quiz saves: 1 (right 2, has a tip) and 7 (right 1+4+8) wrong, 3 right; 2 wrong for B1
        List<Question> quiz = repository.getQuestionsByNumbers(new int[]{1, 3, 7});
        // Selected answers are bit flags: 1, 2, 4 and 8 stand for boxes one to four. Question 1
        // gets 1 (the first box) while its right answer is 2 (the second box). Question 3 gets 4,
        // and question 7 gets 2 while its right answers are 1+4+8.
        quiz.get(0).setSelectedAnswer(1);
        quiz.get(1).setSelectedAnswer(4);
        quiz.get(2).setSelectedAnswer(2);
        repository.updateExamResult(ExamResult.CREATOR.fromQuestions(quiz, LicenseType.B2.getCode(), 0, 0, ResultType.Finished), quiz, true);
        List<Question> b1 = repository.getQuestionsByNumbers(new int[]{2});
        b1.get(0).setSelectedAnswer(1);
        // Question 2 is saved as wrong, but under B1 only. With B2 stored as the current licence,
        // it must not appear in the list.
        repository.updateExamResult(ExamResult.CREATOR.fromQuestions(b1, LicenseType.B1.getCode(), 0, 0, ResultType.Finished), b1, true);

        QuestionListActivity list = fromHome(R.id.wrong_layout, QuestionListActivity.class).get();
        assertEquals(app.getString(R.string.home_wrong_title), list.getTitle().toString());
        int[] boxes = {R.id.answerOneImageView, R.id.answerTwoImageView, R.id.answerThreeImageView, R.id.answerFourImageView};
        // mark reads the drawable resource each answer box was created from, so checked and blank
        // boxes can be compared by resource id.
        BiFunction<View, Integer, Integer> mark = (page, i) ->
                shadowOf(((ImageView) page.findViewById(boxes[i])).getDrawable()).getCreatedFromResId();
        int on = R.drawable.ic_checkbox_checked_24dp, off = R.drawable.ic_checkbox_blank_24dp;

        View first = page(list, 0);
        // There are two pages, for questions 1 and 7. Question 3 was answered right, and question
        // 2's result belongs to B1.
        assertEquals(2, ((ViewPager) list.findViewById(R.id.question_list_view_paper)).getAdapter().getCount());
        assertEquals(quiz.get(0).getQuestionContent(), ((TextView) first.findViewById(R.id.questionContentTextView)).getText().toString());
        // The boxes mark the right answer, not the chosen one: question 1 chose the first box, yet
        // the second box is checked.
        assertEquals(Arrays.asList(off, on), Arrays.asList(mark.apply(first, 0), mark.apply(first, 1)));
        assertEquals(View.GONE, first.findViewById(R.id.answer3Layout).getVisibility());
        // Question 1 has a tip, so the suggestions block shows it. Question 7's page hides the
        // block.
        assertEquals(View.VISIBLE, first.findViewById(R.id.suggestionsLayout).getVisibility());
        assertEquals("Câu hay sai. Đọc kỹ câu hỏi, chọn đáp án an toàn nhất.", ((TextView) first.findViewById(R.id.suggestionTextView)).getText().toString());

        View second = page(list, 1);
        assertEquals(quiz.get(2).getQuestionContent(), ((TextView) second.findViewById(R.id.questionContentTextView)).getText().toString());
        // Flags 1+4+8 become boxes one, three and four checked, and box two blank.
        assertEquals(Arrays.asList(on, off, on, on), Arrays.asList(mark.apply(second, 0), mark.apply(second, 1),
                mark.apply(second, 2), mark.apply(second, 3)));
        assertEquals(View.GONE, second.findViewById(R.id.suggestionsLayout).getVisibility());
    }

    @Test
    public void topQuestionsPageThroughTheFiftyIdsInQuestionOrder() throws Exception {
        AppSettings.shared.saveLicense(app, LicenseType.B2.getCode(), null);
        QuestionListActivity list = fromHome(R.id.top_question_layout, QuestionListActivity.class).get();
        View first = page(list, 0);
        assertEquals(app.getString(R.string.home_top_question_title), list.getTitle().toString());
        // For B2, the top list has exactly as many pages as there are top question ids.
        assertEquals(50, ((ViewPager) list.findViewById(R.id.question_list_view_paper)).getAdapter().getCount());
        // The array is cloned before sorting, so the test never reorders the array it was given.
        int[] ids = AppSettings.shared.getQuestionIds().clone();
        Arrays.sort(ids);
        // The sorted ids must equal the page numbers in page order. So the list holds exactly
        // those questions, ordered by question number, whatever order the ids are stored in.
        assertArrayEquals(ids, IntStream.range(0, 50).map(i -> list.getQuestion(i).getQuestionNo()).toArray());
        assertEquals(list.getQuestion(0).getQuestionContent(), ((TextView) first.findViewById(R.id.questionContentTextView)).getText().toString());
    }

    @Test
    public void reviewByTypePagesThroughThatTypesQuestions() throws Exception {
        AppSettings.shared.saveLicense(app, LicenseType.B2.getCode(), null);
        QuestionTypeActivity types = fromHome(R.id.review_layout, QuestionTypeActivity.class).get();
        GridView grid = types.findViewById(R.id.tips_type_grid_view);
        // Grid position 2 is clicked. The title and the type of 3 checked on every page below
        // confirm which type that position opens.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // The grid click starts the list from QuestionTypeActivity, so the list is built from that
        // intent instead of through fromHome.
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        View first = page(list, 0);
        assertEquals(app.getString(R.string.question_type_3), list.getTitle().toString());
        assertEquals(25, ((ViewPager) list.findViewById(R.id.question_list_view_paper)).getAdapter().getCount());
        // All 25 pages are checked, not just the first, so any question of another type fails the
        // test.
        for (int i = 0; i < 25; i++) assertEquals(3, list.getQuestion(i).getQuestionType());
        assertEquals(list.getQuestion(0).getQuestionContent(), ((TextView) first.findViewById(R.id.questionContentTextView)).getText().toString());
    }

    @Test
    public void b1ListsLeaveOutTransportQuestions() throws Exception {
        AppSettings.shared.saveLicense(app, LicenseType.B1.getCode(), null);
        // The intent is built directly from the list's own factory with a type extra of 2; the two
        // false flags are passed as they stand.
        QuestionListActivity type2 = Robolectric.buildActivity(QuestionListActivity.class, QuestionListActivity.Companion
                .createIntent(app, false, false).putExtra(QuestionListActivity.EXTRA_QUESTION_TYPE, 2)).setup().get();
        // page() returns null because an empty list creates no page fragment.
        assertNull(page(type2, 0));
        assertEquals(View.VISIBLE, type2.findViewById(R.id.question_empty_text_view).getVisibility());

        QuestionListActivity top = fromHome(R.id.top_question_layout, QuestionListActivity.class).get();
        page(top, 0);
        // B1 gets 48 top questions instead of the 50 seen for B2, and none of the remaining ones
        // is type 2.
        assertEquals(48, ((ViewPager) top.findViewById(R.id.question_list_view_paper)).getAdapter().getCount());
        for (int i = 0; i < 48; i++) assertNotEquals(2, top.getQuestion(i).getQuestionType());
        assertEquals(View.GONE, top.findViewById(R.id.question_empty_text_view).getVisibility());
    }

    @Test
    public void pagingPastThreeQuestionsThenLeavingThrowsNothing() throws Exception {
        AppSettings.shared.saveLicense(app, LicenseType.B2.getCode(), null);
        ActivityController<QuestionListActivity> controller = fromHome(R.id.top_question_layout, QuestionListActivity.class);
        // Pages 1 to 5 are shown in turn. The stored current question number ends at 6, one more
        // than the last page index.
        for (int i = 1; i <= 5; i++) page(controller.get(), i);
        assertEquals(6, AppSettings.shared.getCurrentQuestionNo());

        // recreated (e.g. rotated): the restored pages are dropped, the list loads again on its page
        controller.recreate();
        // recreate replaces the activity, so the new instance has to be fetched from the
        // controller.
        QuestionListActivity again = controller.get();
        ViewPager pager = again.findViewById(R.id.question_list_view_paper);
        // The recreated list loads again, so the test waits for the new adapter before reading its
        // position.
        TestHost.idleUntil(() -> pager.getAdapter() != null);
        // The list reopens on page 5, the last page shown before it was recreated.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(again.getQuestion(5).getQuestionContent(), ((TextView) page(again, 5).findViewById(R.id.questionContentTextView)).getText().toString());
        // The test fails on any exception thrown here, so driving the rest of the lifecycle checks
        // that teardown after paging and recreation succeeds.
        controller.pause().stop().destroy();
    }
}
