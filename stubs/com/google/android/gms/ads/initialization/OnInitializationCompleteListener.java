// Stand-in for Google Mobile Ads' OnInitializationCompleteListener
// (com.google.android.gms:play-services-ads): the ad service is left out of this build;
// MobileAds.initialize calls this back at once.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
