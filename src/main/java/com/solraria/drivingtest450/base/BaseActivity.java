package com.solraria.drivingtest450.base;

import android.os.Bundle;

import androidx.appcompat.app.c_2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solraria.drivingtest450.R;

import h.s.c.i_2;

/**
 * Subclasses call loadAdView after setting their layout; before that, findViewById finds nothing
 * and no ad loads.
 */
public class BaseActivity extends c_2 {

    private AdView adView;

    // applies the default ad view id when it is omitted
    public static void loadAdView$default(BaseActivity activity, int id, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadAdView");
        }
        // Bit 1 of mask means id was omitted, so R.id.adView is used.
        activity.loadAdView((mask & 1) != 0 ? R.id.adView : id);
    }

    public final e.a.b.c.s.b createPresenter() {
        return new e.a.b.c.s.b(this);
    }

    protected final AdRequest buildAdRequest() {
        // registers the test devices
        return new AdRequest.Builder()
                .c("B3EEABB8EE11C2BE770B684D95219ECB")
                .c("496E7651E5AF72A7B687812B278EAE46")
                .build();
    }

    /**
     * With no matching view, adView stays null and the pause, resume and destroy hooks skip it.
     */
    protected final void loadAdView(int id) {
        adView = findViewById(id);
        if (adView != null) {
            AdRequest adRequest = buildAdRequest();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        e.b.a.b.d(this, bundle);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.a();
        }

        super.onDestroy();
        e.b.a.b.b(this);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        i_2.e(outState, "outState");
        super.onSaveInstanceState(outState);
        e.b.a.b.e(this, outState);
    }
}
