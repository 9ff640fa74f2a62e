/*
 * Drives four screens through Robolectric: the tip-type grid, the campaign web page, the zoomable
 * question image and the settings screen. Each screen is started through TestHost.start, so the
 * content providers exist and the first main-looper posts have run before anything is checked.
 * Navigation is verified by popping, oldest first, the intents the application recorded as
 * started. The settings tests write AppSettings first and open the screen the way the system
 * resolves it. After pausing, they reload AppSettings to see what the screen persisted.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.solraria.drivingtest450.database.ExamRepository;
import com.solraria.drivingtest450.ui.DrivingTestInDiagramActivity;
import com.solraria.drivingtest450.ui.MiotoActivity;
import com.solraria.drivingtest450.ui.TipQuizListActivity;
import com.solraria.drivingtest450.ui.TipTypesActivity;
import com.solraria.drivingtest450.ui.TouchImageViewActivity;
import com.solraria.drivingtest450.views.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tip types, the campaign page, zooming an image and settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * One application for the whole test; its shadow records every activity started from any
     * screen, and next() reads that record.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after, so each test begins from the default settings and a fresh
     * repository, and leaves neither behind for the next test in the same loader.
     */
    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /**
     * Pops the oldest started intent not yet read, so each call matches exactly one expected
     * navigation.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tipTypesGridOpensTipsAndDrivingTest() {
        GridView grid = TestHost.start(TipTypesActivity.class, null).findViewById(R.id.tips_type_grid_view);
        assertEquals(2, grid.getCount());
        Class<?>[] screens = {TipQuizListActivity.class, DrivingTestInDiagramActivity.class};
        // Item 0 must open the tip quiz list and item 1 the diagram driving test; each click pops
        // only its own intent.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void campaignPageLoadsHelpUrlOrBuiltInPageAndOpensPartnerLink() {
        MiotoActivity page = TestHost.start(MiotoActivity.class, null);
        WebView web = page.findViewById(R.id.content_web_view);
        // After reset the stored help page address is the bundled asset page, so the web view
        // loads that first.
        assertEquals("file:///android_asset/data/mioto.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(ViewIds.open_app_button).performClick();
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://campaign-partner.example/open", link.getDataString());
        // A whitespace-only address makes a newly started page load its remote banner instead of
        // the asset page.
        AppSettings.shared.setHelpPageUrl(" ");
        web = TestHost.start(MiotoActivity.class, null).findViewById(R.id.content_web_view);
        assertEquals("https://app-content.example/campaign/banner.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds one event with a finger per x value: pointer k gets id k and every finger sits at y
     * 100, so the span between fingers is the x difference alone.
     */
    private static MotionEvent touch(int action, long time, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 100;
        }
        return MotionEvent.obtain(0, time, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale out of the view's image matrix; the zoom test compares it before
     * and after pinching.
     */
    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void questionImageOpensAssetImageZoomingUpTo4xAndCloseFinishes() throws Exception {
        // Question 262's image name comes from the repository, so the screen opens a real asset.
        String image = ExamRepository.Companion.get(app).getQuestionsByNumbers(new int[] {262}).get(0).getImageName();
        TouchImageViewActivity screen = TestHost.start(TouchImageViewActivity.class, TouchImageViewActivity.companion.createIntent(app, image));
        TouchImageView view = screen.findViewById(R.id.touch_image_view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Decoding the asset directly gives the sizes the displayed bitmap must match.
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("images/" + image));
        assertEquals(asset.getWidth(), shown.getWidth());
        assertEquals(asset.getHeight(), shown.getHeight());
        // The scale right after the image is fitted into the view serves as the 1x baseline.
        float fitted = scale(view);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The second finger goes down at x 400, with pointer index 1 packed into the action's
        // index bits.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 0, 400));
        // Moves the second finger to 800, 1600, 3200 and 6400, widening the span up to 16 times
        // its start; the asserted 4x shows the zoom stops at four times the fitted scale.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + 10 * step, 0, 400 << step));
        }
        assertEquals(4 * fitted, scale(view), 0.01f);
        // The close action in the options menu must finish the screen.
        shadowOf(screen).clickMenuItem(R.id.touch_image_action_close);
        assertTrue(screen.isFinishing());
    }

    /** The system's app-settings intent, resolved through the package manager, opens its activity. */
    private ActivityController<? extends Activity> openSettings() throws Exception {
        // Limiting the intent to this package makes resolution pick the app's own preferences
        // activity rather than another app's.
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        // The resolved class is loaded by name, so the test never names the settings activity
        // directly.
        ActivityController<? extends Activity> settings =
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        // Lets the posts from the screen's creation run, so the views already show the stored
        // values.
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    @Test
    public void settingsShowStoredChoicesAndSaveChangesOnPause() throws Exception {
        // Stores licence A2 with view-result value 0, which the screen shows as the after-finish
        // choice.
        AppSettings.shared.saveLicense(app, LicenseType.A2.getCode(), 0);
        ActivityController<? extends Activity> settings = openSettings();
        Spinner licence = settings.get().findViewById(R.id.license_type_spinner);
        CheckBox afterAnswer = settings.get().findViewById(R.id.view_result_after_answer_radio);
        CheckBox afterFinish = settings.get().findViewById(R.id.view_result_after_finish_radio);
        // The spinner's positions follow each licence's sort order.
        assertEquals(LicenseType.A2.getSortOrder(), licence.getSelectedItemPosition());
        assertTrue(afterFinish.isChecked());
        assertFalse(afterAnswer.isChecked());
        licence.setSelection(LicenseType.C.getSortOrder());
        // Clicking the checked after-finish box switches to after-answer: the two boxes act as a
        // single choice.
        afterFinish.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(afterAnswer.isChecked());
        // Pausing is what writes the choices; reloading AppSettings reads them back from storage.
        settings.pause();
        AppSettings.shared.loadSettings(app);
        assertEquals(LicenseType.C, AppSettings.shared.getLicenseType());
        assertTrue(AppSettings.shared.isViewResultQuizAnswerOn());
    }

    /** Opening and leaving Settings without a change keeps the view-result setting. */
    @Test
    public void leavingSettingsUnchangedKeepsViewResultSetting() throws Exception {
        // Both stored values, 1 and 0, must survive, so a screen that wrote a fixed value on pause
        // would fail one of the two rounds.
        for (int stored : new int[] {1, 0}) {
            AppSettings.shared.saveLicense(app, LicenseType.B1.getCode(), stored);
            // The whole teardown runs without touching any view.
            openSettings().pause().stop().destroy();
            AppSettings.shared.loadSettings(app);
            assertEquals(stored, AppSettings.shared.getViewResultQuizAnswer());
            assertEquals(LicenseType.B1, AppSettings.shared.getLicenseType());
        }
    }
}
