/*
 * Checks AppSettings.shared against its SharedPreferences file, reading and writing the file
 * directly to see what the settings object stores. Each test starts and ends with TestHost.reset,
 * and a test that needs a fresh load calls it again partway through. The cases cover the defaults
 * written on a first load, reading stored values, and mapping an unknown licence code. They also
 * cover saveLicense with and without a view-result value, notification id changes, and setters
 * that write only when the in-memory value changes.
 */
package com.solraria.drivingtest450;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final AppSettings settings = AppSettings.shared;
    private Context context;
    private SharedPreferences file;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        context = RuntimeEnvironment.getApplication();
        file = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void firstLoadWritesTheDefaultsAndLaterLoadsReadTheFile() throws Exception {
        settings.loadSettings(context);
        // Every read uses a fallback that no default equals (99, or the opposite boolean), so a
        // passing assertion shows the key was written.
        assertEquals(-1, file.getInt("licenseType", 99));
        assertEquals(1, file.getInt("viewResultQuizAnswer", 99));
        assertEquals(5, file.getInt("needReviewCountDown", 99));
        assertEquals(0, file.getInt("currentQuestionNoOnList", 99));
        assertFalse(file.getBoolean("needReviewNeverShowAgain", true));
        assertFalse(file.getBoolean("canSenWrongAnswers", true));

        file.edit().putInt("licenseType", 5).putInt("viewResultQuizAnswer", 0).putInt("needReviewCountDown", 2)
                .putInt("currentQuestionNoOnList", 17).putBoolean("canSenWrongAnswers", true).commit();
        // After the reset, loadSettings returns the values written straight to the file, with
        // licence code 5 coming back as A2.
        TestHost.reset();
        settings.loadSettings(context);
        assertSame(LicenseType.A2, settings.getLicenseType());
        assertFalse(settings.isViewResultQuizAnswerOn());
        assertEquals(2, settings.getNeedReviewCountDown());
        assertEquals(17, settings.getCurrentQuestionNo());
        assertTrue(settings.isCanSenWrongAnswers());

        // No licence has code 42, and loadSettings maps it to Unknown even without a reset first.
        file.edit().putInt("licenseType", 42).commit();
        settings.loadSettings(context);
        assertSame(LicenseType.Unknown, settings.getLicenseType());
    }

    @Test
    public void saveLicenseWithoutAViewResultValueKeepsTheOldOne() {
        // Stores the code and the view-result value 0. The null call below must then keep that 0
        // in memory and in the file while the code changes to B1's 2.
        settings.saveLicense(context, LicenseType.C.getCode(), 0);
        assertSame(LicenseType.C, settings.getLicenseType());
        assertEquals(0, file.getInt("viewResultQuizAnswer", 99));

        settings.saveLicense(context, LicenseType.B1.getCode(), null);
        assertSame(LicenseType.B1, settings.getLicenseType());
        assertEquals(2, file.getInt("licenseType", 99));
        assertEquals(0, settings.getViewResultQuizAnswer());
        assertEquals(0, file.getInt("viewResultQuizAnswer", 99));

        settings.saveLicense(context, LicenseType.A1.getCode(), 1);
        assertTrue(settings.isViewResultQuizAnswerOn());
        assertEquals(1, file.getInt("viewResultQuizAnswer", 99));
    }

    @Test
    public void updateNotificationIdIsTrueOnlyForANewId() {
        assertTrue(settings.updateNotificationId(context, "n1"));
        assertEquals("n1", file.getString("notificationId", null));
        // A repeated id returns false and leaves the stored id as it is.
        assertFalse(settings.updateNotificationId(context, "n1"));
        assertTrue(settings.updateNotificationId(context, "n2"));
        assertEquals("n2", file.getString("notificationId", null));
        assertFalse(settings.updateNotificationId(context, "n2"));
    }

    @Test
    public void writeOnChangeSettersWriteOnlyANewValue() {
        // The file holds other values than memory: a setter given memory's value must leave it so.
        file.edit().putInt("currentQuestionNoOnList", 7).commit();
        // 0 equals the value in memory, so nothing is written and the file keeps its 7.
        settings.setCurrentQuestionNo(context, 0);
        assertEquals(7, file.getInt("currentQuestionNoOnList", 99));
        settings.setCurrentQuestionNo(context, 3);
        assertEquals(3, settings.getCurrentQuestionNo());
        assertEquals(3, file.getInt("currentQuestionNoOnList", 99));

        settings.setCanSenWrongAnswers(context, false);
        // false equals the value in memory, so the key is never created.
        assertFalse(file.contains("canSenWrongAnswers"));
        settings.setCanSenWrongAnswers(context, true);
        assertTrue(settings.isCanSenWrongAnswers());
        assertTrue(file.getBoolean("canSenWrongAnswers", false));
    }
}
