/*
 * Robolectric tests that reach the traffic sign list, the tips page and the diagram page the way a
 * user does, from a home tile, and check what each one shows. fromHome is the shared entry point.
 * It sets up MainActivity, clicks a tile and checks which activity the click asked for. It then
 * builds that activity from the exact intent the click produced, so any extras the tile added
 * reach the screen. TestHost.reset runs before and after every test so that no test sees state
 * left by another.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solraria.drivingtest450.ui.DrivingTestInDiagramActivity;
import com.solraria.drivingtest450.ui.MainActivity;
import com.solraria.drivingtest450.ui.TipQuizListActivity;
import com.solraria.drivingtest450.ui.TrafficSignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Traffic signs, the tips page and the driving test in diagram. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * The Robolectric application. It is used to read bundled assets and to stub package manager
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both annotations are present, so TestHost.reset also runs after a test that fails midway.
     * The next test therefore starts clean.
     */
    @Before
    @After
    public void reset() throws Exception {
        TestHost.reset();
    }

    /** Taps the home tile and starts the screen it opens; QuestionListJobsTest uses it too. */
    static <T extends Activity> ActivityController<T> fromHome(int tile, Class<T> screen) {
        // This must run before the home screen is built, because MainActivity is fully set up by
        // the next line.
        TestHost.createProviders();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // performClick runs the tile's listener synchronously. getNextStartedActivity then removes
        // the intent it recorded, so a second call would return null.
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Comparing class names fails early, with a readable message, if a tile opens the wrong
        // screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The controller is returned already set up, which means created, started and resumed.
        // Callers can get() the activity, or later recreate or destroy it.
        return Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void trafficSignsListTheCsvWithStickyHeadersAndImages() throws Exception {
        TrafficSignActivity signs = fromHome(R.id.sign_layout, TrafficSignActivity.class).get();
        RecyclerView list = signs.findViewById(R.id.trafficSignRecyclerView);
        // The list fills asynchronously. Waiting for more than one child ensures the first header
        // and the first sign row are both laid out before they are read.
        TestHost.idleUntil(() -> list.getChildCount() > 1);
        assertEquals(View.GONE, signs.findViewById(R.id.progressBar).getVisibility());
        // Header rows are adapter items too, so this count checks the section grouping as well as
        // the number of signs.
        assertEquals(27, list.getAdapter().getItemCount()); // 4 section rows and 23 signs
        // Position 0 is a header whose view is a bare TextView. Sign rows are layouts with their
        // own child views.
        assertEquals("Biển báo cấm", ((TextView) list.getChildAt(0)).getText().toString());
        View first = list.getChildAt(1);
        assertEquals("101", ((TextView) first.findViewById(R.id.noTextView)).getText().toString());
        assertEquals("Đường cấm", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        // A non-null drawable shows that an image was actually bound to the row, not just that the
        // view exists.
        assertNotNull(((ImageView) first.findViewById(R.id.signImageView)).getDrawable());

        // scrolled into the second section, past its header row: that header is pinned on top
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(12, 0);
        // Idling runs the pending layout pass, so position 12 is really at the top before anything
        // is drawn.
        shadowOf(getMainLooper()).idle();
        // A pinned header need not exist as a child view. So the test captures every piece of text
        // the canvas is asked to paint and searches the joined result.
        StringBuilder drawn = new StringBuilder();
        // The bitmap matches the list's size, so draw() paints the same visible area a user would
        // see.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            // Every drawText and drawTextRun overload is overridden, since which one runs depends
            // on how the text is laid out. None of them calls super; each only records its text
            // slice followed by a '|' separator.
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.append(text, index, count).append('|');
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text, start, end).append('|');
            }

            // The cs..ce context range only informs shaping. Just the start..end slice is painted,
            // so only that slice is recorded.
            @Override
            public void drawTextRun(CharSequence text, int start, int end, int cs, int ce, float x, float y, boolean rtl, Paint paint) {
                drawn.append(text, start, end).append('|');
            }

            // In this overload the slice is given as an offset and a length, not as start and end
            // indexes.
            @Override
            public void drawTextRun(char[] text, int index, int count, int cs, int cc, float x, float y, boolean rtl, Paint paint) {
                drawn.append(text, index, count).append('|');
            }
        });
        // The captured text doubles as the failure message, so a failing run shows what was
        // actually painted.
        assertTrue(drawn.toString(), drawn.toString().contains("Biển báo nguy hiểm"));
        // The first section's title must be gone. The pinned header is replaced when the list
        // scrolls past its section, not stacked on top of it.
        assertFalse(drawn.toString(), drawn.toString().contains("Biển báo cấm"));
    }

    @Test
    public void tipsPageShowsTheBundledTips() throws Exception {
        TipQuizListActivity tips = fromHome(R.id.tip_layout, TipQuizListActivity.class).get();
        // The WebView shadow records the URL passed to loadUrl, so the asset path is checked
        // without any rendering.
        assertEquals("file:///android_asset/data/tips.html",
                shadowOf((WebView) tips.findViewById(R.id.content_web_view)).getLastLoadedUrl());
        // past Lollipop the web view keeps the activity's own context
        assertSame(tips, tips.findViewById(R.id.content_web_view).getContext());
        // open throws if the asset is absent, so this proves the page the WebView loads is
        // actually bundled.
        app.getAssets().open("data/tips.html").close();
    }

    @Test
    public void diagramPageVideoLinkOpensTheVideoApp() throws Exception {
        DrivingTestInDiagramActivity diagram = fromHome(R.id.driving_layout, DrivingTestInDiagramActivity.class).get();
        WebView web = diagram.findViewById(R.id.content_web_view);
        assertEquals("file:///android_asset/data/practice_exam.html", shadowOf(web).getLastLoadedUrl());
        // The test follows whatever link the bundled page really contains instead of a hard-coded
        // one.
        String page = new String(app.getAssets().open("data/practice_exam.html").readAllBytes(), StandardCharsets.UTF_8);
        // The character class stops at the closing quote, so group 1 holds the bare link value.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());

        // Calling the installed WebViewClient directly stands in for tapping the link. A true
        // result means the client handled the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        // The link is turned into a VIEW intent using the video app's scheme instead of being
        // loaded as a web link.
        Intent video = shadowOf(diagram).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:Nc76QsbeC1Q", video.getDataString());
    }

    @Test
    public void diagramLinkWithoutTheTokenOpensNothingAndNoVideoAppFallsBackToTheWeb() {
        // The screen is built straight from its own launcher intent, because only the client's
        // handling of links is under test here.
        DrivingTestInDiagramActivity diagram = Robolectric.buildActivity(DrivingTestInDiagramActivity.class,
                DrivingTestInDiagramActivity.LAUNCHER.createIntent(app)).setup().get();
        WebView web = diagram.findViewById(R.id.content_web_view);
        // A link whose video id differs from the expected one starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=other");
        assertNull(shadowOf(diagram).getNextStartedActivity());

        // no app takes vnd.youtube: only a browser is installed
        shadowOf(app).checkActivities(true);
        Intent webUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=Nc76QsbeC1Q"));
        // A ResolveInfo naming a package and an activity is enough for the shadow package manager
        // to treat the http intent as resolvable.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(webUrl, browser);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=Nc76QsbeC1Q");
        // After the app-scheme intent fails, the one intent started carries the http form of the
        // same video link.
        assertEquals(webUrl.getData(), shadowOf(diagram).getNextStartedActivity().getData());
    }
}
