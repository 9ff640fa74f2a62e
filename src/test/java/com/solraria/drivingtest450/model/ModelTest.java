/*
 * Covers the model's pure rules: counting an exam result from its questions, surviving a Parcel,
 * and building a question from a CSV row. Answers are bit masks of options, with option k at bit
 * k: option one is 1 and option four is 8. A selection counts as right only when it equals the
 * right mask.
 */
package com.solraria.drivingtest450.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * A type-1 question with all four options; right and selected are option masks, and selected 0
     * means unanswered.
     */
    private static Question question(int no, int right, int selected) {
        return new Question(no, "q" + no, 1, null, "a", "b", "c", "d", right, "", selected, false);
    }

    @Test
    public void fromQuestionsCountsRightWrongAndUnansweredAgainstThePassScore() {
        // Licence A1 is stored, so the pass-score comparison below uses A1's threshold.
        AppSettings.shared.saveLicense(RuntimeEnvironment.getApplication(), LicenseType.A1.getCode(), null);
        List<Question> questions = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            questions.add(question(i, 2, 2));
        }
        questions.add(question(16, 5, 5));  // every right option picked
        // Right mask 5 is options one and three, so selecting option one alone is wrong.
        questions.add(question(17, 5, 1));  // only part of them: wrong
        questions.add(question(18, 2, 4));
        questions.add(question(19, 2, 0));
        questions.add(question(20, 8, 0));
        ExamResult result = ExamResult.CREATOR.fromQuestions(questions, 0, 3, 61_000L, ResultType.Finished);
        // The first 15 plus question 16 give 16 right; questions 17 and 18 are wrong; 19 and 20,
        // with 0 selected, are the 2 unanswered.
        assertEquals(new ExamResult(0, 3, 16, 2, ResultType.Finished, 61_000L), result);
        assertEquals(2, result.getUnansweredCount());
        // QuizResultActivity and ExamListActivity: passed with at least the licence's pass score right
        assertTrue(result.getRightAnswers() >= LicenseType.A1.getPassScore());
        // Sixteen right reaches A1's pass score but not A2's.
        assertFalse(result.getRightAnswers() >= LicenseType.A2.getPassScore());
    }

    @Test
    public void examResultAndQuestionSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        ExamResult result = new ExamResult(5, 4, 17, 2, ResultType.Paused, 654_321L);
        Question question = new Question(262, "text", 3, "q262.png", "a", "b", "c", null, 6, "hint", 4, true);
        // Both objects go into one parcel in turn and are read back in the same order after
        // rewinding.
        result.writeToParcel(parcel, 0);
        question.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(result, ExamResult.CREATOR.createFromParcel(parcel));
        assertEquals(question, Question.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void csvRowRules() {
        // An empty row yields no question.
        assertNull(Question.CREATOR.fromCsvRow(0, new String[0]));

        // Row index 4 gives question 5. Fields are trimmed, and image q262 gains .png. The right
        // answer ' 6 ' and type ' 3' are parsed after trimming.
        Question q = Question.CREATOR.fromCsvRow(4, new String[]{" Text? ", " one ", "two", "three", "", "q262", " 6 ", " 3"});
        assertEquals(5, q.getQuestionNo());
        assertEquals("Text?", q.getQuestionContent());
        assertEquals("one", q.getOptionOne());
        assertEquals(3, q.getQuestionType());
        assertEquals("q262.png", q.getImageName());
        boolean[] correct = new boolean[4];
        for (int i = 0; i < 4; i++) {
            correct[i] = q.isAnswerCorrect(i);
        }
        // Mask 6 is bits 2 and 4, so options two and three are the correct ones.
        assertArrayEquals(new boolean[]{false, true, true, false}, correct);
        assertEquals(6, q.getRightAnswer());
        assertEquals("", q.getHintDescription());
        assertEquals(0, q.getSelectedAnswer());

        // An empty image field gives an empty name, and such a question loads no image; right mask
        // 1 makes option one correct.
        Question noImage = Question.CREATOR.fromCsvRow(0, new String[]{"T", "a", "b", "", "", "", "1", "1"});
        assertEquals("", noImage.getImageName());
        assertNull(noImage.loadImage(RuntimeEnvironment.getApplication()));
        assertTrue(noImage.isAnswerCorrect(0));
    }
}
