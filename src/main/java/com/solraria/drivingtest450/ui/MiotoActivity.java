/*
 * Shows a campaign banner page in a WebView, with a button that opens a partner link in an
 * external browser and logs the click to Firebase Analytics. The page URL comes from the help-page
 * setting in AppSettings and falls back to a fixed address when that setting is blank. Views are
 * found through findViewCached, and the WebView is destroyed in onDestroy.
 */
package com.solraria.drivingtest450.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.ViewIds;
import com.solraria.drivingtest450.e.AnalyticsLogger;
import com.solraria.drivingtest450.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class MiotoActivity extends BaseActivity {
    private WebView webView;
    private FirebaseAnalytics firebaseAnalytics;
    private HashMap viewCache;

    /**
     * Static accessor that lets the click listener reach the analytics instance; the field is set
     * only in onCreate, so before that it is null.
     */
    public static final FirebaseAnalytics getFirebaseAnalytics(MiotoActivity activity) {
        return activity.firebaseAnalytics;
    }

    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The key is the autoboxed view id. A view that findViewById cannot find is stored as null
        // and is therefore looked up again on every call.
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mioto);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        webView = findViewById(R.id.content_web_view);

        // A help URL that is empty or only whitespace counts as unset and triggers the fallback
        // page.
        String url = !StringsKt.isBlank(AppSettings.shared.getHelpPageUrl())
                ? AppSettings.shared.getHelpPageUrl()
                : "https://app-content.example/campaign/banner.html";
        webView.loadUrl(url);

        MaterialButton openAppButton = (MaterialButton)this.findViewCached(ViewIds.open_app_button);
        openAppButton.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View it) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // CATEGORY_BROWSABLE restricts the match to activities that may be opened from
                    // a link, such as browsers.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("https://campaign-partner.example/open"));

                    startActivity(intent);
                    // Logged after startActivity returns, so the click is recorded only if the
                    // launch did not throw.
                    AnalyticsLogger.INSTANCE.logBannerClick(MiotoActivity.getFirebaseAnalytics(MiotoActivity.this), "Campaign Banner Screen");
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
