/*
 * Base fragment that saves and restores its state through Bridge and clears that state when the
 * fragment is destroyed. Subclasses override clearViewCache to drop what they hold for the view
 * when it is torn down.
 */
package com.solraria.drivingtest450.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        com.livefront.bridge.Bridge.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.livefront.bridge.Bridge.clear(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the view is already detached when subclasses clear
        // their cache.
        clearViewCache();

    }

    public void clearViewCache() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        com.livefront.bridge.Bridge.saveInstanceState(this, outState);
    }
}
