/*
 * Shows a bundled HTML practice-exam page from the app assets in a WebView under a toolbar with an
 * up arrow, plus an ad view. A custom WebViewClient intercepts each link the page follows. Links
 * containing one fixed video id go to the YouTube app, or to a web page when no app handles that
 * scheme, and all other links are swallowed. Back and the up arrow both just finish the activity,
 * and the WebView is destroyed along with it.
 */
package com.solraria.drivingtest450.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.base.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DrivingTestInDiagramActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driving_test_in_diagram);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws if no action bar was set, because the up arrow below depends on
        // setSupportActionBar having succeeded.
        Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.content_web_view);
        webView.loadUrl("file:///android_asset/data/practice_exam.html");

        loadAdView(R.id.adView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is a case-sensitive substring test on the whole URL, so the id may
                // appear anywhere in it.
                if (StringsKt.contains(url, "Nc76QsbeC1Q", false)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:Nc76QsbeC1Q"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when nothing resolves the vnd.youtube scheme; the same video
                        // then opens through whatever handles http links.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=Nc76QsbeC1Q"));
                        startActivity(intent);
                    }
                }
                // Returning true for every URL keeps the WebView on the asset page, so no link
                // ever navigates inside it.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the WebView releases its resources when the activity goes
        // away.
        webView.destroy();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public static final Launcher LAUNCHER = new Launcher(null);

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * An explicit intent with no extras, since the screen needs nothing passed in.
         */
        public final Intent createIntent(Context context) {
            return new Intent(context, DrivingTestInDiagramActivity.class);
        }
    }
}
