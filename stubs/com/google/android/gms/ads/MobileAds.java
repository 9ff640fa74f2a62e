// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads): the ad
// service is left out of this build, so initializing contacts nothing and reports back at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

	private MobileAds() {
	}

	/**
	 * Calls the listener back before returning, on the caller's thread.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		if (listener != null) {
			listener.onInitializationComplete(new InitializationStatus() {
			});
		}
	}
}
