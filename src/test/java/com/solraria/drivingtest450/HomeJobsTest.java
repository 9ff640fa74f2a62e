/*
 * Robolectric tests of MainActivity. They cover the licence shown in the title, where each tile,
 * banner and the settings item lead, the review dialog and how each of its buttons is stored, the
 * content fix run at startup after an older stored version code, and the session flag that opens
 * MiotoActivity once. Each test first stores settings through AppSettings.shared or the preference
 * files, then builds the home screen, and reads started intents from the application's shadow.
 * TestHost.reset runs around every test, and also inside a loop wherever a fresh first start is
 * needed.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.solraria.drivingtest450.database.ExamRepository;
import com.solraria.drivingtest450.ui.DrivingTestInDiagramActivity;
import com.solraria.drivingtest450.ui.ExamListActivity;
import com.solraria.drivingtest450.ui.MainActivity;
import com.solraria.drivingtest450.ui.MiotoActivity;
import com.solraria.drivingtest450.ui.SelectLicenseActivity;
import com.solraria.drivingtest450.ui.TipQuizListActivity;
import com.solraria.drivingtest450.ui.TrafficSignActivity;
import com.solraria.drivingtest450.ui.questions.QuestionListActivity;
import com.solraria.drivingtest450.ui.questions.QuestionTypeActivity;
import com.solraria.drivingtest450.ui.quiz.QuizActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * Each call builds a new MainActivity. A later call in the same test sees whatever settings
     * the earlier screen left behind.
     */
    private MainActivity home() {
        return TestHost.start(MainActivity.class, null);
    }

    /**
     * This reads from the application shadow. Each call removes one intent and returns null once
     * none are left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeShowsLicenceAndItsTilesBannersAndMenuOpenTheirScreens() {
        // The licence is saved before home() so the title is formatted with the A2 name when the
        // screen is created.
        AppSettings.shared.saveLicense(app, LicenseType.A2.getCode(), null);
        MainActivity home = home();
        assertEquals(app.getString(R.string.title_activity_main, "A2"), home.getTitle().toString());
        // tiles and screens are paired by index: tiles[i] must open screens[i]. Both the
        // wrong-answer tile and the top-question tile lead to QuestionListActivity.
        int[] tiles = {R.id.tip_layout, R.id.sign_layout, R.id.wrong_layout, R.id.review_layout,
                R.id.top_question_layout, R.id.random_layout, R.id.driving_layout, R.id.exam_layout};
        Class<?>[] screens = {TipQuizListActivity.class, TrafficSignActivity.class, QuestionListActivity.class,
                QuestionTypeActivity.class, QuestionListActivity.class, QuizActivity.class,
                DrivingTestInDiagramActivity.class, ExamListActivity.class};
        // Each click starts one intent, and next() removes it, so the queue is empty before the
        // following tile is clicked.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // The banners leave the app: each one starts a VIEW intent with a fixed link instead of
        // opening a screen.
        home.findViewById(ViewIds.mainGPLX600Banner).performClick();
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.drivingtest600", link.getDataString());
        home.findViewById(ViewIds.mioto_banner).performClick();
        link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://partner.example/app", link.getDataString());
        // The settings item starts the licence chooser for a result. Its intent and request code
        // are read from the activity's shadow, not from next().
        shadowOf(home).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectLicenseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(999, chooser.requestCode);
    }

    @Test
    public void reviewDialogButtonsStoreTheChoiceAndRateOpensTheStore() throws Exception {
        // Each button is tried on a first start. reset runs at the top of every round so the
        // review dialog appears again.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int button : buttons) {
            TestHost.reset();
            home();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Idling lets the click handler and any work it posted finish before the settings are
            // read.
            shadowOf(getMainLooper()).idle();
            // Only the negative button leaves the dialog allowed to show again. Neutral and
            // positive both set never-show-again.
            boolean never = button != DialogInterface.BUTTON_NEGATIVE;
            assertEquals(never, AppSettings.shared.isNeedReviewNeverShowAgain());
            // The value is also read back from the preference file, so the choice persists beyond
            // the in-memory AppSettings.
            assertEquals(never, app.getSharedPreferences("AppSettingsFile", 0).getBoolean("needReviewNeverShowAgain", false));
            // After each button, hasSeenIntro is the opposite of never-show-again: it is true only
            // after the negative button.
            assertEquals(!never, AppSettings.shared.isHasSeenIntro());
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // Only the positive button opens the store page, using the market scheme and this
                // app's own package name.
                assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
            }
        }
        // The loop ends after the positive round, which set never-show-again. The new home screen
        // must therefore create no dialog, and the latest dialog stays the same object.
        Dialog last = ShadowDialog.getLatestDialog();
        home();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateFromOldVersionRunsTheQuestionFixOnceBehindProgressDialog() throws Exception {
        // The correct text is read before the row is overwritten, so the test can later tell that
        // the fix restored it.
        ExamRepository repository = ExamRepository.Companion.get(app);
        String content = repository.getQuestionsByNumbers(new int[] {5}).get(0).getQuestionContent();
        // The database file is written directly, bypassing the repository, to corrupt question 5
        // in place.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("trafficLawDatabase.db").getPath(), null, 0)) {
            db.execSQL("UPDATE Questions SET content = 'x' WHERE question_no = 5");
        }
        // the process start after an update from a version that recorded code 200
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("appVersionCode", 200).commit();
        // Calling onCreate by hand replays application startup with the older code 200 in place.
        app.onCreate();
        // The flag is set as a returning user would have it, so the latest dialog checked next is
        // the progress dialog.
        AppSettings.shared.setHasSeenIntro(true);
        home();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The fix is still running, with a showing ProgressDialog in front of the screen.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // not stored until the fix ends, so a process killed now runs it again on the next start
        assertEquals(200, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersionCode", 0));
        // The dialog closing marks the end of the fix.
        TestHost.idleUntil(() -> !progress.isShowing());
        // Question 5 matches the text read before the corruption, which shows the fix rewrote the
        // row.
        assertEquals(content, repository.getQuestionsByNumbers(new int[] {5}).get(0).getQuestionContent());
        app.onCreate(); // the next process start
        // After the fix finishes and startup is replayed, the stored code reads 235 instead of
        // 200.
        assertEquals(235, AppSettings.shared.getAppVersionCode());
    }

    @Test
    public void sessionFlagOpensCampaignPageOnce() {
        AppSettings.shared.setHasSeenIntro(true);
        AppSettings.shared.setSessionActive(true);
        // With the session flag set, creating the home screen at once starts MiotoActivity and
        // clears the flag.
        home();
        assertEquals(MiotoActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(AppSettings.shared.isSessionActive());
        // The flag is now false, so a second home screen starts nothing and next() returns null.
        home();
        assertNull(next());
    }
}
