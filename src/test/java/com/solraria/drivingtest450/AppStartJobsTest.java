/*
 * Drives the app through Robolectric from the launcher intent onward. launch builds SplashActivity
 * with optional push extras, advances the main looper past the splash's delay and returns the
 * intent the splash started. Two tests cover where the first screen goes, depending on whether a
 * licence is stored and whether the push id was seen before. Two drive SelectLicenseActivity
 * through real touches on its list, and two call AppFirebaseMessagingService directly with built
 * RemoteMessages. The tests read the AppSettingsFile preferences and AppSettings.shared side by
 * side, with TestHost.reset before and after each test.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.solraria.drivingtest450.database.ExamRepository;
import com.solraria.drivingtest450.ui.MainActivity;
import com.solraria.drivingtest450.ui.MiotoActivity;
import com.solraria.drivingtest450.ui.SelectLicenseActivity;
import com.solraria.drivingtest450.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** App start, choosing the licence and the push message. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
    /**
     * Key of the push id extra; the url extra uses the same key with _url added.
     */
    private static final String PUSH = "com.solraria.trafficlaws2.pushnotification";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file AppSettings writes, read directly to see what was stored.
     */
    private final SharedPreferences store = app.getSharedPreferences("AppSettingsFile", 0);

    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /** The launcher tap (with a notification's extras when id is set); returns the screen the splash opens. */
    private Intent launch(String id) {
        // As in AppLauncher, the content providers exist before the first activity.
        TestHost.createProviders();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        if (id != null) launch.putExtra(PUSH, id).putExtra(PUSH + "_url", "https://help.example/" + id);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 250 ms covers the splash's delay, so by then the splash has started the next screen and
        // is finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartRecordsVersionFillsDatabaseAndOpensChooserWithPushSession() throws Exception {
        // Read before launch, so this value is already stored before the splash runs.
        assertEquals(277, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersionCode", 0));
        Intent next = launch("n1");
        assertEquals(SelectLicenseActivity.class.getName(), next.getComponent().getClassName());
        // No licence has been chosen yet, so the stored code is -1.
        assertEquals(-1, store.getInt("licenseType", 9));
        // The push id n1 and its url extra start a session and set the help page.
        assertTrue(AppSettings.shared.isSessionActive());
        assertEquals("https://help.example/n1", AppSettings.shared.getHelpPageUrl());
        assertEquals(450, ExamRepository.Companion.get(app).countQuestions());
        // Passes once the splash has logged the instance id failure, which happens after launch
        // has returned.
        TestHost.idleUntil(() -> ShadowLog.getLogsForTag("SplashActivity").stream()
                .anyMatch(log -> log.msg.equals("getInstanceId failed")));
    }

    @Test
    public void storedLicenceOpensHomeAndSeenPushIdOpensNoSession() {
        // Code 3 is B2, and the stored id n1 equals the id in the launch, so it counts as already
        // seen.
        store.edit().putInt("licenseType", 3).putString("notificationId", "n1").commit();
        assertEquals(MainActivity.class.getName(), launch("n1").getComponent().getClassName());
        assertEquals(LicenseType.B2, AppSettings.shared.getLicenseType());
        assertFalse(AppSettings.shared.isSessionActive());
    }

    /** Taps the row at position through the list's real touch listener. */
    private static void tap(RecyclerView list, int position) {
        // The row has a view only after scrolling and idling, so findViewByPosition can return it.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // Down and up at the row's centre, 50 ms apart and well under the long-press timeout, so
        // the list's gesture detector reads them as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView licenceList(SelectLicenseActivity activity) {
        // Idling lets the list lay out its rows before they are read.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.licence_type_recycler_view);
    }

    @Test
    public void choosingLicenceHighlightsStoredOneSavesTapAndOpensHome() {
        AppSettings.shared.saveLicense(app, LicenseType.A2.getCode(), null);
        SelectLicenseActivity activity = Robolectric.buildActivity(SelectLicenseActivity.class).setup().get();
        RecyclerView list = licenceList(activity);
        // Ten licence rows; with A2 stored, row 1 carries the highlight colour and row 0 has no
        // background.
        assertEquals(10, list.getAdapter().getItemCount());
        int highlight = ContextCompat.getColor(app, R.color.license_type_selected_bg);
        assertEquals(highlight, ((ColorDrawable) list.getLayoutManager().findViewByPosition(1).getBackground()).getColor());
        assertNull(list.getLayoutManager().findViewByPosition(0).getBackground());
        // Row 5 is B2: its code is stored, a toast names it, the home screen opens and the chooser
        // finishes.
        tap(list, 5);
        assertEquals(LicenseType.B2.getCode(), store.getInt("licenseType", -1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("BẰNG B2"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooserFromHomeReturnsAndScrolledRowsKeepNoStaleHighlight() {
        AppSettings.shared.saveLicense(app, LicenseType.A1.getCode(), null);
        SelectLicenseActivity activity = Robolectric.buildActivity(SelectLicenseActivity.class).setup().get();
        RecyclerView list = licenceList(activity);
        // Scrolls 20 px at a time to the end, so rows scrolled out are rebound to other positions;
        // any row that kept a highlight would still have a background.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 20);
            shadowOf(getMainLooper()).idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue("row " + list.getChildAdapterPosition(row), row.getBackground() == null);
        }
        // With a calling activity set, the chooser counts as opened from the home screen, so after
        // the tap it only finishes and starts nothing.
        shadowOf(activity).setCallingActivity(new ComponentName(app, MainActivity.class));
        tap(list, 9);
        // Row 9, the last row, is F.
        assertEquals(LicenseType.F, AppSettings.shared.getLicenseType());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static RemoteMessage.Builder push(String title) {
        // Every message carries the url data; only a non-null title makes it a notification
        // message.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com").addData(PUSH + "_url", "https://help.example/p");
        // RemoteMessage builds its notification from these data keys (gcm.n.e marks one).
        return title == null ? message : message.addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "body");
    }

    @Test
    public void pushMessagePostsNotificationOpeningCampaignPage() {
        TestHost.createProviders();
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        service.onNewToken("token");
        service.onMessageReceived(push("Title").build());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("body", shadowOf(notification).getContentText());
        // The content intent opens the campaign page activity, and the message's url becomes the
        // help page.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MiotoActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://help.example/p", AppSettings.shared.getHelpPageUrl());
    }

    @Test
    public void pushWithoutNotificationPostsNothingAndEmptyTitleFallsBack() throws Exception {
        TestHost.createProviders();
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Data alone, without the notification keys, posts nothing and leaves the help page at its
        // default, even though the url key is present.
        service.onMessageReceived(push(null).build());
        assertEquals(0, shadowOf(manager).size());
        assertEquals("file:///android_asset/data/mioto.html", AppSettings.shared.getHelpPageUrl());
        // a notification with a title, no body and no url key: posted, and the help page is kept
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").addData("gcm.n.e", "1").addData("gcm.n.title", "T").build());
        assertEquals("T", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
        assertEquals("file:///android_asset/data/mioto.html", AppSettings.shared.getHelpPageUrl());
        // An empty title falls back to the fcm_message_title string; id 0 is used again, so the
        // new notification replaces the previous one.
        service.onMessageReceived(push("").build());
        assertEquals(app.getString(R.string.fcm_message_title),
                shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
    }
}
