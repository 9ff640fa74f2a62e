/*
 * Common base for activities that ties a banner ad view to the activity lifecycle and routes saved
 * instance state through Bridge. A subclass calls loadAdView once its layout is set. The view
 * found is kept, then paused, resumed and destroyed along with the activity. Each of those steps
 * is skipped when no view with that id exists.
 */
package com.solraria.drivingtest450.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solraria.drivingtest450.R;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {

    private AdView adView;

    // applies the default ad view id when it is omitted
    public static void loadAdView$default(BaseActivity activity, int id, int mask, Object marker) {
        // Any non-null marker is rejected; when bit 1 of mask is set, the id argument is ignored
        // and R.id.adView is used.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadAdView");
        }
        activity.loadAdView((mask & 1) != 0 ? R.id.adView : id);
    }

    public final com.google.android.material.dialog.MaterialAlertDialogBuilder createDialogBuilder() {
        return new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
    }

    protected final AdRequest buildAdRequest() {
        // registers the test devices
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("49B71C75263CFB90EB788F123A5FE646")
                .build();
    }

    protected final void loadAdView(int id) {
        // Replaces the kept view, so a second call with another id leaves the earlier view out of
        // the later pause, resume and destroy calls.
        adView = findViewById(id);
        if (adView != null) {
            AdRequest adRequest = buildAdRequest();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate; on a first launch the bundle is null.
        com.livefront.bridge.Bridge.restoreInstanceState(this, bundle);
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy, and Bridge's saved data for this
        // activity is cleared afterwards.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        com.livefront.bridge.Bridge.clear(this);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            // Paused before super.onPause, and resumed only after super.onResume.
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        com.livefront.bridge.Bridge.saveInstanceState(this, outState);
    }
}
