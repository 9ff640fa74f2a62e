/*
 * Sets up process-wide services when the application starts: vector drawable compatibility, the
 * FontAwesome icon font for Iconify, the recorded app version in AppSettings, and the Bridge state
 * handler that the base activity and fragment rely on.
 */
package com.solraria.drivingtest450;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

public final class TrafficLawsApp extends androidx.multidex.MultiDexApplication {

    private final void recordAppVersion() {

        // record app's version code
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String keyVersionCode = "appVersionCode";

        // Once this key exists, the stored value is used as is and the package manager is not
        // asked again; 235 is only the fallback for the read.
        if (preferences.contains(keyVersionCode)) {
            AppSettings.shared.setAppVersionCode(preferences.getInt(keyVersionCode, 235));
        } else {
            // find out from package manager
            PackageInfo packageInfo = null;
            try {
                packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                // Nothing is stored on failure, so AppSettings keeps its default and the lookup
                // runs again on the next start.
                Log.e("TrafficLaws", "couldn't get package info!");
            }

            long dateSigned = 1465858800000L;

            if (packageInfo != null) {
                // installed before the cutoff date and updated since
                if (dateSigned > packageInfo.firstInstallTime &&
                        packageInfo.firstInstallTime != packageInfo.lastUpdateTime) {
                    AppSettings.shared.reserved(true);
                }

                preferences.edit().putInt(keyVersionCode, packageInfo.versionCode).apply();
                AppSettings.shared.setAppVersionCode(packageInfo.versionCode);
            }
        }

    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Iconify.with(new FontAwesomeModule());

        recordAppVersion();

        SaveStateCallback saveViewState = new SaveStateCallback();
        // Registered in Application.onCreate so that it comes before the Bridge calls made by
        // BaseActivity and BaseFragment.
        com.livefront.bridge.Bridge.initialize(this, saveViewState);
    }
}
