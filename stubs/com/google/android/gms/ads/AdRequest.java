// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): the ad
// service is left out of this build, so a request carries nothing and is never sent.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * The device id is not kept: no request is ever made.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
