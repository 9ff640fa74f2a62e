/*
 * Tests call reset in @Before and @After, and start screens with start, which creates the
 * providers, sets the activity up and runs its first posts. They wait on background work with
 * idleUntil, which alternates short sleeps with draining the main looper. reset clears Firebase,
 * forces the repository singleton to be rebuilt and puts every AppSettings field back to a fixed
 * default, all through the reflective set helper.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.solraria.drivingtest450.base.LazyHolder;
import com.solraria.drivingtest450.database.ExamRepository;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android does before the app's code runs, and the reset between tests:
 * Robolectric keeps the app's static state (settings, the repository singleton) from one test to
 * the next in the same class loader.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Android creates the manifest's content providers before Application.onCreate's callers. */
    public static void createProviders() {
        // Registers the Firebase init provider under the app's authority, so Firebase is
        // initialised before any screen needs it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solraria.drivingtest450.firebaseinitprovider");
    }

    /** Starts an activity as Android would, with the providers created, and lets its first posts run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Providers come first, as on a device; a screen started without them would find Firebase
        // uninitialised.
        createProviders();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Call in @Before and @After: a fresh process' static state. */
    public static void reset() throws Exception {
        // Drops the Firebase instances so that the next createProviders can initialise it again.
        FirebaseApp.clearInstancesForTest();
        set(LazyHolder.class, ExamRepository.Companion, "value", null);
        // With the cached value cleared, the creator is read back from the constructor class, so
        // ExamRepository's next get builds a new repository for the current test.
        Field instance = Class.forName("com.solraria.drivingtest450.database.ExamRepositoryConstructor").getField("instance");
        instance.setAccessible(true);
        // The field is static, so get takes null as its target.
        Object creator = instance.get(null);
        set(LazyHolder.class, ExamRepository.Companion, "creator", creator);
        set(AppSettings.class, null, "currentQuestionNo", 0);
        set(AppSettings.class, null, "appVersionCode", 235);
        set(AppSettings.class, null, "licenseType", LicenseType.Unknown);
        set(AppSettings.class, null, "viewResultQuizAnswer", 1);
        set(AppSettings.class, null, "needReviewCountDown", 5);
        set(AppSettings.class, null, "needReviewNeverShowAgain", false);
        set(AppSettings.class, null, "canSenWrongAnswers", false);
        set(AppSettings.class, null, "hasSeenIntro", false);
        set(AppSettings.class, null, "helpPageUrl", "file:///android_asset/data/mioto.html");
        set(AppSettings.class, null, "sessionActive", false);
    }

    /** Runs the main looper until done holds: work sent to Dispatchers.IO comes back through it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of wall time before failing, so a condition that never holds cannot hang
        // the run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            // The sleep gives background threads time to work; idle then runs whatever they posted
            // back before the condition is checked again.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Sets a declared field whether private or not, on target, or on the class itself when target
     * is null for a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
